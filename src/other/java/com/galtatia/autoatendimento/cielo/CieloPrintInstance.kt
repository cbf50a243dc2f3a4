/*
 * Holds the printer manager, listener and the three attribute maps that Print fills and reads.
 */
package com.galtatia.autoatendimento.cielo

import cielo.sdk.order.PrinterListener
import cielo.sdk.printer.PrinterManager

object CieloPrintInstance {
    var printerManager: PrinterManager? = null
    var printerListener: PrinterListener? = null

    val alignLeft = HashMap<String, Int>()
    val alignCenter = HashMap<String, Int>()
    val alignRight =  HashMap<String, Int>()
}
