/*
 * Takes a Flutter method-channel call that carries a payment type and an integer amount, builds a
 * one-item draft order through the shared OrderManager, places it and starts a checkout for the
 * same amount. The PaymentListener answers the Flutter result from the checkout callbacks.
 * orderManager must be assigned before callPaymentCielo runs, since every use dereferences it with
 * !!. The order field is shared state: it holds the draft, is replaced by the paid order in
 * onPayment, and is cleared by resetState after a payment, cancel or error.
 */
package com.galtatia.autoatendimento.cielo

import android.content.Context
import android.util.Log
import android.widget.Toast
import cielo.orders.domain.CheckoutRequest
import cielo.orders.domain.Order
import cielo.sdk.order.OrderManager
import cielo.sdk.order.payment.Payment
import cielo.sdk.order.payment.PaymentCode
import cielo.sdk.order.payment.PaymentError
import cielo.sdk.order.payment.PaymentListener
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Random

object Transaction {
    /**
     * Set outside this object; a null here makes callPaymentCielo throw a NullPointerException
     * before any order is made.
     */
    var orderManager: OrderManager? = null
    var orderManagerServiceBinded: Boolean = false
    var order: Order? = null
    /**
     * Fixed SKU used for the single item of every order.
     */
    var sku: String = "0000000000000"
    var productName: String = ""

    fun callPaymentCielo(call: MethodCall, result: MethodChannel.Result, context: Context) {
        val typeTransaction: String? = call.argument<String>("typeTransaction")
        val valueTransaction: Int? = call.argument<Int>("valueTransaction")
        // nextInt(999999999) yields 0..999999998, and adding 1 gives 1..999999999, so the id is
        // never zero; a draw of 41 gives "42".
        val orderId: String = (Random().nextInt(999999999) + 1).toString()

        order = orderManager!!.createDraftOrder(orderId)
        if (order != null) {
            // A missing valueTransaction argument throws here. The same number is used as the item
            // price and as the checkout amount.
            var valueTransactionLong = valueTransaction!!.toLong()
            productName = "auto_atendimento"
            
            // Quantity 1 with unit "EACH" makes the order total equal the requested amount.
            order!!.addItem(sku, productName, valueTransactionLong, 1, "EACH")

            orderManager!!.updateOrder(order!!)
            orderManager!!.placeOrder(order!!)
            // Any other or missing type, including null, falls back to single-payment debit.
            var paymentCodeValue = when (typeTransaction) {
                "DEBIT" -> PaymentCode.DEBITO_AVISTA
                "CREDIT" -> PaymentCode.CREDITO_AVISTA
                "PIX" -> PaymentCode.PIX
                "VOUCHER" -> PaymentCode.VOUCHER_REFEICAO
                else -> PaymentCode.DEBITO_AVISTA
            }
            // One installment only; the amount is checked out against the id of the order just
            // placed.
            val request = CheckoutRequest.Builder()
                .orderId(order!!.id)
                .amount(valueTransactionLong)
                .paymentCode(paymentCodeValue)
                .installments(1)
                .build()

            // The Flutter result is answered with the payment in onPayment, and with an error on a
            // cancel, an error or a failure to read the paid order.
            orderManager!!.checkoutOrder(request, object : PaymentListener {
                override fun onStart() {
                    Log.d("PAYMENT", "ON START: Pagamento iniciado")
                }

                override fun onPayment(paidOrder: Order) {
                    try {
                        // Replaces the draft with the order returned by the checkout, so the
                        // shared state reflects the paid one.
                        Transaction.order = paidOrder

                        // Update the state of the order to "paid"
                        Transaction.order!!.markAsPaid()

                        // Update the order in the service
                        orderManager!!.updateOrder(Transaction.order!!)
                        // Takes the last payment on the order; an empty payments list throws here
                        // and is answered through the catch block as an error.
                        val paymentData: Payment = paidOrder.payments[paidOrder.payments.size - 1]

                        val resultMap = HashMap<String, String>()
                        resultMap["statusCode"] = "1"
                        resultMap["brand"] = paymentData.brand
                        resultMap["cieloCode"] = paymentData.cieloCode
                        // Blank fields become "not return", so Flutter receives four non-blank
                        // strings in the fixed order brand, cieloCode, authCode, mask.
                        var brand = if (paymentData.brand.isNotBlank()) paymentData.brand else "not return"
                        var cieloCode = if (paymentData.cieloCode.isNotBlank()) paymentData.cieloCode else "not return"
                        var authCode = if (paymentData.authCode.isNotBlank()) paymentData.authCode else "not return"
                        var mask = if (paymentData.mask.isNotBlank()) paymentData.mask else "not return"

                        var listReturn : MutableList<String> = mutableListOf()
                        listReturn.add(brand)
                        listReturn.add(cieloCode)
                        listReturn.add(authCode)
                        listReturn.add(mask)
                        result.success(listReturn)
                        Log.d("PAYMENT", "ON PAYMENT: Pagamento concluído")
                        resetState()
                    } catch (e: Exception) {
                        // Catch any errors that might occur
                        Toast.makeText(context, "Native Error: ${e.message}", Toast.LENGTH_SHORT)
                            .show()
                        // Any exception in onPayment is shown as a toast and returned to Flutter
                        // with code "ERROR" and the exception message.
                        result.error("ERROR", "Native Error: ${e.message}", null)
                        resetState()
                    }
                }

                override fun onCancel() {
                    Log.d("PAYMENT", "ON CANCEL: Pagamento cancelado")
                    // A cancel reaches Flutter as an error with code "ERROR", not as a success
                    // with an empty list.
                    result.error("ERROR", "Pagamento cancelado", null)
                    resetState()
                }

                override fun onError(paymentError: PaymentError) {
                    Log.d("PAYMENT", "ON ERROR: ${paymentError}")
                    // The message is the PaymentError's string form.
                    result.error("ERROR", "${paymentError}", null)
                    resetState()
                }
            })
        }
    }


    /**
     * Clears only order; orderManager, sku and productName keep their values for the next call.
     */
    fun resetState() {
        Log.d("PAYMENT", "RESET STATE: ok")
        order = null
    }
}
