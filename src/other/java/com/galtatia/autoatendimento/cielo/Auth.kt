/*
 * Creates the shared OrderManager from the fixed credentials and stores it in Transaction. It then
 * binds the manager and mirrors each bind callback into Transaction.orderManagerServiceBinded.
 * verifyBindedLio only reads that flag once after a delay and logs the result.
 */
package com.galtatia.autoatendimento.cielo

import android.content.Context
import android.os.Handler
import android.util.Log
import cielo.orders.domain.Credentials
import cielo.sdk.order.OrderManager
import cielo.sdk.order.ServiceBindListener

object Auth {
    private val CLIENT_ID = "YOUR_CLIENT_ID"
    private val TOKEN_ACCESS = "YOUR_ACCESS_TOKEN"

    fun configSdkCielo(context: Context) {
        val credentials = Credentials(CLIENT_ID, TOKEN_ACCESS)
        // Failures are only logged. If bind throws, Transaction.orderManager stays set while the
        // flag keeps its previous value.
        try {
            Transaction.orderManager = OrderManager(credentials, context)
            Transaction.orderManager!!.bind(context, object : ServiceBindListener {
                override fun onServiceBoundError(throwable: Throwable) {
                    Transaction.orderManagerServiceBinded = false
                }

                override fun onServiceBound() {
                    Transaction.orderManagerServiceBinded = true
                }

                override fun onServiceUnbound() {
                    Transaction.orderManagerServiceBinded = false
                }
            })
        } catch (e: Exception) {
            Log.d("AUTH", "ERROR: ${e.message}")
        }
    }



    fun verifyBindedLio() {
        // Handler() takes the calling thread's Looper, so this must run on a thread that has one.
        // The flag is read once after 2500 ms, with no retry.
        Handler().postDelayed({
            if(!Transaction.orderManagerServiceBinded) {
                Log.d("AUTH", "verifyBindedLio: Falha ao conectar com bind cielo Lio")
            } else {
                Log.d("AUTH", "verifyBindedLio: Sucesso ao conectar com bind cielo Lio")
            }
        }, 2500)
    }
}
