/*
 * Prints bitmaps and text on Stone terminals through one of two printer libraries, chosen by the
 * model string kept in StonePrintInstance. initPrinter has to run first: it records the model and
 * creates the TecToy printer for "STONE P2" or the Positivo Printer for "STONE L300" and "STONE
 * L400". The print methods branch on those same strings and do nothing for any other model.
 * Positivo calls pass this object as the PrinterCallback, whose callbacks forward to companion
 * methods that only log. Print exceptions are logged and swallowed, so callers never see a
 * failure.
 */
package com.galtatia.autoatendimento.stone

import android.app.Activity
import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import br.com.itfast.tectoy.Dispositivo
import br.com.itfast.tectoy.TecToy
import br.com.positivo.printermodule.Printer
import br.com.positivo.printermodule.PrinterCallback
import java.io.File
import java.io.FileOutputStream

class PrintStone : PrinterCallback {

    companion object {
        private var instance: PrintStone? = null

        /**
         * Creates the shared instance on first use and returns that same object on later calls.
         */
        fun getInstance(): PrintStone {
            if (instance == null) {
                instance = PrintStone()
            }
            return instance!!
        }

        /**
         * Routes through the shared instance, so the models and printers set up here are the ones
         * the print methods read.
         */
        fun initPrinter(smartPos: String, activity: Activity) {
            getInstance().initPrinterInstance(smartPos, activity)
        }

        /**
         * The companion callbacks only log a fixed message; their arguments are not used.
         */
        fun onError(errorCode: Int, errorMessage: String) {
            Log.i("TAG", "onError from companion")
        }

        fun onRealLength(current: Double, total: Double) {
            Log.i("TAG", "onRealLength from companion")
        }

        fun onComplete() {
            Log.i("TAG", "onComplete from companion")
        }
    }

    /**
     * Each known model records smart. An unknown model string changes nothing.
     */
    fun initPrinterInstance(smartPos: String, activity: Activity) {
        when (smartPos) {
            "STONE P2" -> {
                StonePrintInstance.smart = smartPos
                StonePrintInstance.printerSunmi =
                    TecToy(Dispositivo.T2_MINI, activity.applicationContext)
            }
            "STONE L300", "STONE L400" -> {
                StonePrintInstance.smart = smartPos
                StonePrintInstance.printerPositivo = Printer(activity.applicationContext)
            }
        }
    }

    fun printerBitmap(bitmap: Bitmap) {
        when {
            // Positivo models print the bitmap directly and then feed blank lines.
            StonePrintInstance.smart == "STONE L300" || StonePrintInstance.smart == "STONE L400" -> {
                // Positivo printer instance
                try {
                    StonePrintInstance.printerPositivo!!.printBitmap(bitmap, this)
                    printerSpace()
                } catch (e: Exception) {
                    Log.d("TAG", "Exception")
                }
            }
            // The P2 path writes the bitmap as a quality-100 JPEG to Documents/Nfce/nfce.jpg,
            // overwriting the file from the previous call, and TecToy prints from that path. No
            // blank-line feed follows on this path.
            StonePrintInstance.smart == "STONE P2" -> {
                try {
                    val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                    val folder = File(path.toString(), "Nfce")
                    if (folder.exists().not()) {
                        folder.mkdirs()
                    }

                    val outputFile = File(folder, "nfce.jpg")
                    val outputStream = FileOutputStream(outputFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                    outputStream.flush()
                    outputStream.close()

                    // Printing goes ahead only if the file exists after writing; otherwise only a
                    // log line is written.
                    if (isImageFileSaved(outputFile)) {
                        StonePrintInstance.printerSunmi!!.imprimirImagem(outputFile.absolutePath)
                    } else {
                        Log.d("TAG", "isImageFileSaved(outputFile) -> arquivo não existe")
                    }
                } catch (e: Exception) {
                    Log.d("TAG", "Exception")
                }
            }
        }
    }

    /**
     * Text goes to whichever printer matches the stored model, followed by the blank-line feed.
     */
    fun printerText(text: String) {
        when {
            StonePrintInstance.smart == "STONE L300" || StonePrintInstance.smart == "STONE L400" -> {
                // Positivo printer instance
                try {
                    StonePrintInstance.printerPositivo!!.printText(text, this)
                    printerSpace()
                } catch (e: Exception) {
                    Log.d("TAG", "Exception")
                }
            }
            StonePrintInstance.smart == "STONE P2" -> {
                try {
                    StonePrintInstance.printerSunmi!!.imprimir(text)
                    printerSpace()
                } catch (e: Exception) {
                    Log.d("TAG", "Exception")
                }
            }
        }
    }

    /**
     * Five newlines advance the paper past the printed content, using the same model branching as
     * the print methods.
     */
    fun printerSpace() {
        when {
            StonePrintInstance.smart == "STONE L300" || StonePrintInstance.smart == "STONE L400" -> {
                // Positivo printer instance
                try {
                    StonePrintInstance.printerPositivo!!.printText(
                        "\n\n\n\n\n",
                        this
                    )
                } catch (e: Exception) {
                    Log.d("TAG", "Exception")
                }
            }
            StonePrintInstance.smart == "STONE P2" -> {
                try {
                    StonePrintInstance.printerSunmi!!.imprimir("\n\n\n\n\n")
                } catch (e: Exception) {
                    Log.d("TAG", "Exception")
                }
            }
        }
    }

    /**
     * Checks only that the file exists, not its size or content.
     */
    private fun isImageFileSaved(outputFile: File): Boolean {
        if (outputFile.exists()) {
            return true
        }
        return false
    }

    /**
     * The callback overrides hand off to the companion methods, which only log.
     */
    override fun onError(errorCode: Int, errorMessage: String) {
        return Companion.onError(errorCode, errorMessage)
    }

    override fun onRealLength(current: Double, total: Double) {
        return Companion.onRealLength(current, total)
    }

    override fun onComplete() {
        return Companion.onComplete()
    }
}
