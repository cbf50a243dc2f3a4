/*
 * Connects a Flutter method channel to an external payment activity. Dart calls
 * "startActivityForResult" on the deeplink channel, the handler copies the call arguments into an
 * Intent and launches it, and onActivityResult sends the outcome back to Dart. Between the launch
 * and the return, the pending reply is kept in the result field, so only one payment can be
 * outstanding at a time. The engine setup also registers a printer plugin.
 */
package com.galtatia.autoatendimento

import android.app.Activity
import android.content.Intent
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class MainActivity : FlutterActivity() {
    private val CHANNEL_DEEPLINK = "samples.flutter.dev/deeplink"
    private val CHANNEL_GEDI = "com.galtatia.autoatendimento/gedi"
    private val CHANNEL_WINTEC_PRINTER = "com.galtatia.autoatendimento/wintec_printer"
    private val SCAN_REQUEST_CODE = 1001
    /**
     * Holds the Dart call's reply from the moment the payment activity launches until
     * onActivityResult answers it; null means no payment is pending.
     */
    private var result: MethodChannel.Result? = null


    /**
     * Only the deeplink channel gets a handler here, and any method name other than
     * startActivityForResult is answered with notImplemented.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Registrar o plugin Wintec
        flutterEngine.plugins.add(WintecPrinterPlugin())
        // Deeplink channel
        MethodChannel(
            flutterEngine.dartExecutor.binaryMessenger,
            CHANNEL_DEEPLINK
        ).setMethodCallHandler { call, res ->
            if (call.method == "startActivityForResult") {
                handleStartActivityForResult(call, res)
            } else {
                res.notImplemented()
            }
        }

    }

    /**
     * call.argument returns null for any absent key, and putExtra then stores that null as the
     * string extra.
     */
    private fun handleStartActivityForResult(call: MethodCall, result: MethodChannel.Result) {
        val sitefActivity = Intent("br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF");
        val modalidade = call.argument<String>("modalidade")
        val addressSiTef = call.argument<String>("addressSiTef")
        val companyCNPJ = call.argument<String>("companyCNPJ")
        sitefActivity.putExtra("companyCNPJ", companyCNPJ)
        sitefActivity.putExtra("empresaSitef", call.argument<String>("empresaSitef"))
        sitefActivity.putExtra("enderecoSitef", "$addressSiTef;${addressSiTef}:20036")
        // These five extras are added only when modalidade is not "122", and a null modalidade
        // also counts as not "122".
        if (modalidade != "122") {
            sitefActivity.putExtra("operador", "0001")
            sitefActivity.putExtra("data", call.argument<String>("dataatual"))
            sitefActivity.putExtra("hora", call.argument<String>("hora"))
            sitefActivity.putExtra("numParcelas", "1")
            sitefActivity.putExtra("acessibilidadeVisual", "0")
        }
        sitefActivity.putExtra("cnpj_automacao", "00000000000000")
        sitefActivity.putExtra("valor", call.argument<String>("valor"))
        sitefActivity.putExtra("modalidade", modalidade)
        sitefActivity.putExtra("addressSiTef", addressSiTef)
        sitefActivity.putExtra("numeroCupom", call.argument<String>("numeroCupom"))
        sitefActivity.putExtra("comExterna", call.argument<String>("comExterna"))
        sitefActivity.putExtra("transacoesHabilitadas", call.argument<String>("transacoesHabilitadas"))
        sitefActivity.putExtra("restricoes", call.argument<String>("restricoes"))
        sitefActivity.putExtra("tipoPinpad", call.argument<String>("tipoPinpad"))
        sitefActivity.putExtra("pinpadMac", call.argument<String>("pinpadMac"))
        sitefActivity.putExtra("CNPJ_CPF", companyCNPJ)
        sitefActivity.putExtra("timeoutColeta", "30")

        // One payment at a time: a call that arrives while a result is pending is refused, so the
        // pending call keeps its answer.
        if (this.result != null) {
            result.error("ERROR", "Erro ao iniciar a atividade: pagamento em andamento", null)
            return
        }
        try {
            // The field is set only after the launch returns, so an exception leaves no pending
            // reply and the error goes straight back to Dart. Request code 1234 must match the
            // check in onActivityResult.
            startActivityForResult(sitefActivity, 1234)
            this.result = result
        } catch (e: Exception) {
            result.error("ERROR", "Erro ao iniciar a atividade: ${e.message}", null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A result with any other request code is ignored, and a pending reply stays untouched.
        if (requestCode == 1234) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Any extra missing from the returned intent becomes a null value in the reply
                // map.
                val map = hashMapOf(
                    "VIA_CLIENTE" to data.getStringExtra("VIA_CLIENTE"),
                    "NSU_SITEF" to data.getStringExtra("NSU_SITEF"),
                    "BANDEIRA" to data.getStringExtra("BANDEIRA"),
                )

                result?.success(map)
            } else {
                // A cancelled result and a result without data both end here with the same generic
                // error.
                result?.error("ERROR", "Activity result error", null)
                println("Erro ao receber resultado da atividade")
            }
            // Clearing the field after replying lets the next payment start.
            this.result = null
        }
    }

}
