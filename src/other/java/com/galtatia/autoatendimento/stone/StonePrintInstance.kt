/*
 * Shared printer handles and model string, written by PrintStone.initPrinterInstance and read by
 * its print methods.
 */
package com.galtatia.autoatendimento.stone

import br.com.itfast.tectoy.TecToy
import br.com.positivo.printermodule.Printer

object StonePrintInstance {
    var printerSunmi: TecToy? = null
    var printerPositivo: Printer? = null
    var smart: String? = null
}
