package com.galtatia.autoatendimento

import android.graphics.Bitmap
import android.util.Log
import com.galtatia.autoatendimento.cielo.Print
import com.galtatia.autoatendimento.stone.PrintStone
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PrinterPosManager {
    companion object {
        /**
         * Only "printerBitmap" and "printerText" are handled. An exception, including a missing
         * argument hit by !!, is logged and swallowed.
         */
        fun printPOS(call: MethodCall, result: MethodChannel.Result){
            if (call.method == "printerBitmap") {
                try {
                    // smartPos must match exactly. Any other value prints nothing and gives no
                    // error.
                    if (call.argument<String>("smartPos") == "STONE L300" || call.argument<String>("smartPos") == "STONE L400") {
                        PrintStone.getInstance().printerBitmap(call.argument<Bitmap>("bitmap")!!)
                    } else if (call.argument<String>("smartPos") == "LIO") {
                        Print.printerBitmap(call.argument<Bitmap>("bitmap")!!)
                    }
                } catch (e: Exception) {
                    Log.d("Tag", e.message.toString())
                }
            } else if (call.method == "printerText") {
                try {
                    if (call.argument<String>("smartPos") == "STONE L300" || call.argument<String>("smartPos") == "STONE L400") {
                        PrintStone.getInstance().printerText(call.argument<String>("text")!!)
                    } else if (call.argument<String>("smartPos") == "LIO") {
                        Print.printerText(call.argument<String>("text")!!)
                    }
                } catch (e: Exception) {
                    Log.d("Tag", e.message.toString())
                }
            } else {
                result.notImplemented()
            }
        }
    }
}
