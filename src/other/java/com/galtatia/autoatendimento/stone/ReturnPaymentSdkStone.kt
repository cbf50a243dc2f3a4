/*
 * Holds the fields of a Stone payment result as nullable strings, all null until set.
 */
package com.galtatia.autoatendimento.stone

class ReturnPaymentSdkStone()  {
    var atk: String? = null
    var amount: String? = null
    var installment_count: String? = null
    var brand: String? = null
    var pan: String? = null
    var type: String? = null
    var entry_mode: String? = null
    var code: String? = null
    var authorization_code: String? = null
    var cardholder_name: String? = null
    var itk: String? = null
}
