/*
 * Sends checkout and cancellation requests to the "cielo.launcher" package as explicit activity
 * intents, with the request fields carried as extras. Each request is checked for its required
 * fields first, and nothing is started when one is missing. The caller's listener is wrapped with
 * the inherited eventTracker and stored in an inherited field before the activity starts, so a
 * later call replaces the earlier listener. The order queries and the refresh go straight to
 * remoteOrderService and do nothing, or return null, while it is null.
 */
package cielo.sdk.order.v8

import android.content.Context
import android.content.Intent
import android.util.Log
import cielo.orders.aidl.ParcelableOrder
import cielo.orders.domain.CancellationRequest
import cielo.orders.domain.CheckoutRequest
import cielo.orders.domain.Credentials
import cielo.orders.domain.extension.isValidEmail
import cielo.sdk.monitoring.EventTrackingCancellationListener
import cielo.sdk.monitoring.EventTrackingPaymentListener
import cielo.sdk.order.cancellation.CancellationListener
import cielo.sdk.order.payment.PaymentListener
import cielo.sdk.order.utils.getPaymentCodes
import cielo.sdk.order.v7.OrderManagerImplV7
import com.google.gson.Gson
import java.util.MissingFormatArgumentException

internal class OrderManagerImplV8(
    credentials: Credentials,
    context: Context
) : OrderManagerImplV7(credentials, context) {

    override fun checkoutOrder(checkoutRequest: CheckoutRequest, paymentListener: PaymentListener) {
        // The whole request is logged as JSON before validation, so requests that fail the check
        // are logged too.
        Log.d("Request", Gson().toJson(checkoutRequest))
        // Only orderId is required here, and the check runs before the stored listener is touched,
        // so a rejected call leaves the previous listener in place.
        if (checkoutRequest.orderId == null) {
            throw MissingFormatArgumentException("Erro: Order ID é obrigatório.")
        }

        val intent = Intent("cielo.launcher.CHECKOUT")
        intent.apply {
            putExtra("ORDER_ID", checkoutRequest.orderId)

            // An empty ec is left out here, whereas cancelOrder sends any non-null ec, even an
            // empty one.
            if (checkoutRequest.ec.isNullOrEmpty().not()) {
                putExtra("MERCHANT_ID", checkoutRequest.ec)
            }

            // Whenever paymentCode is non-null, both resolved codes are sent together.
            checkoutRequest.paymentCode?.let { code ->
                val paymentCodes = getPaymentCodes(context, code)
                putExtra("PRIMARY_CODE", paymentCodes.primaryCode)
                putExtra("SECONDARY_CODE", paymentCodes.secondaryCode)
            }

            // A zero or negative amount sends no AMOUNT extra.
            if (checkoutRequest.amount > 0) {
                putExtra("AMOUNT", checkoutRequest.amount)
            }

            // Installments of 1 or fewer are omitted, so 3 goes out as 3L and 1 sends nothing.
            if (checkoutRequest.installments > 1) {
                putExtra("INSTALLMENTS", checkoutRequest.installments.toLong())
            }

            // An email that is blank or fails isValidEmail is dropped without any error.
            checkoutRequest.email?.let { it ->
                if (it.isBlank().not() && it.isValidEmail()) {
                    putExtra("EMAIL", it)
                }
            }

            // A TOKENIZE value that is not a Boolean makes the cast throw ClassCastException,
            // after the intent has been partly filled.
            checkoutRequest.options?.get("TOKENIZE")?.let {
                putExtra("TOKENIZE", it as Boolean)
            }

            paymentListener.also {
                this@OrderManagerImplV8.paymentListener =
                    EventTrackingPaymentListener(it, eventTracker)
            }
            // Setting `package` restricts the action to that one package.
            putExtra("CALLER_ID", context.packageName)
            `package` = "cielo.launcher"
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    override fun cancelOrder(
        cancellationRequest: CancellationRequest,
        cancellationListener: CancellationListener
    ) {
        Log.d("Request", Gson().toJson(cancellationRequest))

        // The three required fields are checked in this order, and the first one missing throws
        // before any intent or listener is set up.
        if (cancellationRequest.orderId == null) {
            throw MissingFormatArgumentException("Erro: o Campo Order ID é obrigatório.")
        }

        if (cancellationRequest.cieloCode == null) {
            throw MissingFormatArgumentException("Erro: O campo NSU é obrigatório.")
        }

        if (cancellationRequest.authCode == null) {
            throw MissingFormatArgumentException("Erro: o código de autorização é obrigatório.")
        }

        val intent = Intent("cielo.launcher.CANCEL").apply {
            putExtra("ORDER_ID", cancellationRequest.orderId)
            putExtra("CIELO_CODE", cancellationRequest.cieloCode)
            putExtra("AUTH_CODE", cancellationRequest.authCode)

            if (cancellationRequest.amount > 0) {
                putExtra("AMOUNT", cancellationRequest.amount)
            }

            cancellationRequest.ec?.let {
                putExtra("MERCHANT_ID", it)
            }

            this@OrderManagerImplV8.cancellationListener = EventTrackingCancellationListener(
                cancellationListener,
                eventTracker
            )
            putExtra("CALLER_ID", context.packageName)
            `package` = "cielo.launcher"
            // As in checkoutOrder, NEW_TASK lets a context that isn't an Activity start it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        context.startActivity(intent)
    }

    override fun retrieveOrderById(orderId: String): ParcelableOrder? =
        remoteOrderService?.retrieveOrderById(orderId)

    /**
     * The arguments go to the remote service in the order amount, cieloCode, authCode, which
     * differs from this method's own parameter order.
     */
    override fun findOrder(amount: Long, authCode: String, cieloCode: String): ParcelableOrder? =
        remoteOrderService?.findOrder(amount, cieloCode, authCode)

    /**
     * This does nothing while remoteOrderService is null.
     */
    override fun refreshOrdersFromServer() {
        remoteOrderService?.refreshOrdersFromServer()
    }
}
