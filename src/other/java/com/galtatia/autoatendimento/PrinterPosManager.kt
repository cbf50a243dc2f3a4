/*
 * Sends Flutter method-channel print calls to a POS printer picked by the "smartPos" argument:
 * "STONE L300" and "STONE L400" go to the PrintStone instance, and "LIO" goes to Print. The
 * companion function branches on the method name, reads the device name and its payload, and
 * answers the channel result once per call.
 */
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
         * Only "printerBitmap" and "printerText" are handled. Each is answered with success, or,
         * after an exception such as a missing argument hit by !!, with an error.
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
                    // True is sent even when no printer matched, so success does not prove
                    // anything was printed.
                    result.success(true)
                } catch (e: Exception) {
                    Log.d("Tag", e.message.toString())
                    // A null exception message is logged as "null" and passed on as a null error
                    // message.
                    result.error("ERROR", e.message, null)
                }
            } else if (call.method == "printerText") {
                try {
                    if (call.argument<String>("smartPos") == "STONE L300" || call.argument<String>("smartPos") == "STONE L400") {
                        // The same device check as the bitmap branch, with the payload read as a
                        // String from "text".
                        PrintStone.getInstance().printerText(call.argument<String>("text")!!)
                    } else if (call.argument<String>("smartPos") == "LIO") {
                        Print.printerText(call.argument<String>("text")!!)
                    }
                    result.success(true)
                } catch (e: Exception) {
                    Log.d("Tag", e.message.toString())
                    result.error("ERROR", e.message, null)
                }
            } else {
                // Any other method name is reported to Flutter as not implemented.
                result.notImplemented()
            }
        }
    }
}
