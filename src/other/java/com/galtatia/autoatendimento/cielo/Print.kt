/*
 * Sets up the shared printer objects in CieloPrintInstance and prints text or images through them.
 * initPrintManagerLio must run first; until then the print calls skip printing, because
 * printerManager is null. setStylesPrintLio fills the attribute maps, and the maps are empty until
 * it runs. Both print methods always pass alignLeft and catch any exception, only logging it.
 */
package com.galtatia.autoatendimento.cielo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.util.Log
import cielo.sdk.order.PrinterListener
import cielo.sdk.printer.PrinterManager

object Print {
    fun initPrintManagerLio(context: Context) {
        CieloPrintInstance.printerManager = PrinterManager(context)
        // The callbacks only log, so the print methods report no outcome to their callers.
        CieloPrintInstance.printerListener = object : PrinterListener {
            override fun onWithoutPaper() {
                Log.d("Print Cielo", "Impressora sem papel")
            }
            override fun onPrintSuccess() {
                Log.d("Print Cielo", "Sucesso ao imprimir")
            }
            override fun onError(throwable: Throwable?) {
                Log.d("Print Cielo", "Erro ao imprimir -> %s".format(throwable!!.message))
            }
        }
    }

    fun printerText(text: String) {
        try {
            CieloPrintInstance.printerManager?.printText(text, CieloPrintInstance.alignLeft, CieloPrintInstance.printerListener!!)
        } catch (e: Exception) {
            Log.d("Tag", e.message.toString())
        }
    }

    fun printerBitmap(bitmap: Bitmap) {
        try {
            CieloPrintInstance.printerManager?.printImage(bitmap, CieloPrintInstance.alignLeft, CieloPrintInstance.printerListener!!)
        } catch (e: Exception) {
            Log.d("Tag", e.message.toString())
        }
    }

    // Set config print text
    fun setStylesPrintLio() {
        Log.d("SetStylesPrintLio", "styles cielo ok")

        // Each map gets the same three keys, and a repeated call just overwrites them. Only the
        // align and typeface values differ, and every map uses text size 12.
        CieloPrintInstance.alignLeft["key_attributes_align"] = 1
        CieloPrintInstance.alignLeft["key_attributes_typeface"] = Typeface.NORMAL
        CieloPrintInstance.alignLeft["key_attributes_textsize"] = 12

        CieloPrintInstance.alignCenter["key_attributes_align"] = 0
        CieloPrintInstance.alignCenter["key_attributes_typeface"] = Typeface.BOLD
        CieloPrintInstance.alignCenter["key_attributes_textsize"] = 12

        CieloPrintInstance.alignRight["key_attributes_align"] = 2
        CieloPrintInstance.alignRight["key_attributes_typeface"] =  Typeface.ITALIC
        CieloPrintInstance.alignRight["key_attributes_textsize"] = 12
    }
}
