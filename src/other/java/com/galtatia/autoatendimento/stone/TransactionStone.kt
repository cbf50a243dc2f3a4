package com.galtatia.autoatendimento.stone

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.galtatia.autoatendimento.R
import io.flutter.plugin.common.MethodCall

class TransactionStone {

    /**
     * All members sit in the companion object, so callers use them through the class name without
     * creating a TransactionStone.
     */
    companion object {
        fun initTransactionStone(call: MethodCall, activity: Activity)
        {
            val typeTransaction = call.argument<String>("typeTransaction")
            // MethodCall.argument gives null when the key is absent. A null Int then reaches
            // toString on the amount line and is written as the text null.
            val valueTransaction = call.argument<Int>("valueTransaction")
            val builder = Uri.Builder()
            builder.authority("pay")
            builder.scheme("payment-app")
            // The return_scheme value comes from the app's string resources, not from the Flutter
            // call.
            builder.appendQueryParameter("return_scheme", activity.getString(R.string.return_scheme))
            builder.appendQueryParameter("amount", valueTransaction.toString())
            // editable_amount is always sent as 0, whatever the call's arguments say.
            builder.appendQueryParameter("editable_amount", "0")
            builder.appendQueryParameter("transaction_type", typeTransaction)
            // Only the exact text CREDIT adds installment_type=none. Any other type, including
            // null, sends no installment parameter.
            if(typeTransaction == "CREDIT"){
                builder.appendQueryParameter("installment_type", "none")
            }
            val intent = Intent(Intent.ACTION_VIEW);
            // NEW_TASK makes the launched activity start in its own task rather than in the
            // caller's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(builder.build());
            // If no installed app handles the payment-app scheme, Android throws
            // ActivityNotFoundException here. Nothing in this method catches it.
            activity.startActivity(intent);
            Log.v("TAG", "toUri(scheme = ${intent.data})")
        }

        /**
         * Maps the result of indexOf("&", …) to the end of a value slice. Any index of 0 or below,
         * which includes -1 for "no more &", becomes the string length, so the value runs to the
         * end. Example: in "code=0", the search for & gives -1, so the result is 6 and
         * substring(0, 6) is "code=0".
         */
        private fun returnIndexFinal(indexOfString: Int, dataDeep: String): Int{
            var index = -1
            if((indexOfString <= 0)){
                index = dataDeep.lastIndex + 1
            }else{
                index = indexOfString
            }
            return index
        }

        /**
         * Keys are found by plain substring search, not by URI parsing. Values stay raw, except
         * cardholder_name, whose percent escapes are decoded. Any exception while slicing gives a
         * result with code "2".
         */
        fun returnPaymentStoneSdkClass(returnDeepLinkString: String): ReturnPaymentSdkStone {
            // These locals are filled inside the apply block and then copied onto the result.
            // Every branch that reaches the copy step assigns each of them except amount.
            var code: String?
            var amount: String?
            var cardholder_name: String?
            var itk: String?
            var atk: String?
            var brand: String?
            var authorization_code: String?
            var installment_count: String?
            var pan: String?
            var type: String?
            var entry_mode: String?
            try {
                // apply lets the block parse into locals and set the new object's fields at the
                // end. A throw anywhere inside skips the return and goes to the catch.
                return ReturnPaymentSdkStone().apply {
                    var startCode:Int
                    var nameSubstring = "code="
                    var endCode:Int
                    // code runs from the first "code=" to the next "&" after it, or to the end. A
                    // string with no "code=" makes substring throw. That falls through to the code
                    // "2" result.
                    startCode = returnDeepLinkString.indexOf(nameSubstring)
                    endCode = returnIndexFinal(returnDeepLinkString.indexOf("&", startCode), returnDeepLinkString)
                    code = returnDeepLinkString.substring(startCode, endCode)
                    // replace removes every copy of the key text in the slice, not just the
                    // leading one. So "code=0" becomes "0".
                    code = code!!.replace(nameSubstring,"")

                    // Only a code equal to "0" triggers extraction of the other fields. Any other
                    // code, such as "1", takes the else branch and every detail field is set to
                    // empty.
                    if(code == "0"){
                        var startamount = -1
                        var endamount = -1
                        nameSubstring = "amount="
                        // The test is > 0, so a key found at index 0 is treated the same as a
                        // missing key. Every detail key below uses the same test.
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startamount = returnDeepLinkString.indexOf(nameSubstring)
                            // Example: in "x?code=0&amount=1500&itk=ab", the slice runs from
                            // "amount=" to the next "&", giving "amount=1500" and then "1500".
                            endamount = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            amount = returnDeepLinkString.substring(startamount, endamount)
                            amount = amount!!.replace(nameSubstring,"")
                        }
                        var startcardholder_name = -1
                        var endcardholder_name = -1
                        nameSubstring = "cardholder_name="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startcardholder_name = returnDeepLinkString.indexOf(nameSubstring)
                            endcardholder_name = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            cardholder_name = returnDeepLinkString.substring(startcardholder_name, endcardholder_name)
                            // Uri.decode turns percent escapes into characters, for example
                            // "A%20B" becomes "A B". It runs after the key is stripped, so an
                            // escaped "&" in the name cannot end the slice early.
                            cardholder_name = Uri.decode(cardholder_name!!.replace(nameSubstring,""))
                        } else {
                            // A missing key yields an empty string rather than null. The same
                            // holds for every other detail field below except amount.
                            cardholder_name = ""
                        }
                        var startitk = -1
                        var enditk = -1
                        nameSubstring = "itk="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startitk = returnDeepLinkString.indexOf(nameSubstring)
                            enditk = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            itk = returnDeepLinkString.substring(startitk, enditk)
                            itk = itk!!.replace(nameSubstring,"")
                        } else {
                            itk = ""
                        }
                        var startatk = -1
                        var endatk = -1
                        nameSubstring = "atk="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startatk = returnDeepLinkString.indexOf(nameSubstring)
                            endatk = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            atk = returnDeepLinkString.substring(startatk, endatk)
                            atk = atk!!.replace(nameSubstring,"")
                        } else {
                            atk = ""
                        }
                        var startbrand = -1
                        var endbrand = -1
                        nameSubstring = "brand="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startbrand = returnDeepLinkString.indexOf(nameSubstring)
                            endbrand = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            brand = returnDeepLinkString.substring(startbrand, endbrand)
                            brand = brand!!.replace(nameSubstring,"")
                        } else {
                            brand = ""
                        }
                        var startauthorization_code = -1
                        var endauthorization_code = -1
                        nameSubstring = "authorization_code="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startauthorization_code = returnDeepLinkString.indexOf(nameSubstring)
                            endauthorization_code = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            authorization_code = returnDeepLinkString.substring(startauthorization_code, endauthorization_code)
                            authorization_code = authorization_code!!.replace(nameSubstring,"")
                        } else {
                            authorization_code = ""
                        }
                        var startinstallment_count = -1
                        var endinstallment_count = -1
                        nameSubstring = "installment_count="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startinstallment_count = returnDeepLinkString.indexOf(nameSubstring)
                            endinstallment_count = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            installment_count = returnDeepLinkString.substring(startinstallment_count, endinstallment_count)
                            installment_count = installment_count!!.replace(nameSubstring,"")
                        } else {
                            installment_count = ""
                        }
                        var startpan = -1
                        var endpan = -1
                        nameSubstring = "pan="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startpan = returnDeepLinkString.indexOf(nameSubstring)
                            endpan = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            pan = returnDeepLinkString.substring(startpan, endpan)
                            pan = pan!!.replace(nameSubstring,"")
                        } else {
                            pan = ""
                        }
                        var starttype = -1
                        var endtype = -1
                        // Like every key here, the first occurrence of the plain text type=
                        // anywhere in the string decides the slice, wherever that occurrence sits.
                        nameSubstring = "type="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            starttype = returnDeepLinkString.indexOf(nameSubstring)
                            endtype = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            type = returnDeepLinkString.substring(starttype, endtype)
                            type = type!!.replace(nameSubstring,"")
                        } else {
                            type = ""
                        }
                        var startentry_mode = -1
                        var endentry_mode = -1
                        nameSubstring = "entry_mode="
                        if (returnDeepLinkString.indexOf(nameSubstring) > 0) {
                            startentry_mode = returnDeepLinkString.indexOf(nameSubstring)
                            endentry_mode = returnIndexFinal(returnDeepLinkString.indexOf("&", returnDeepLinkString.indexOf(nameSubstring)), returnDeepLinkString)
                            entry_mode = returnDeepLinkString.substring(startentry_mode, endentry_mode)
                            entry_mode = entry_mode!!.replace(nameSubstring,"")
                        } else {
                            entry_mode = ""
                        }
                    }else{
                        // A non-zero code fills all detail fields with empty strings, so none is
                        // left null before the copy below.
                        amount = ""
                        cardholder_name = ""
                        itk = ""
                        atk = ""
                        brand = ""
                        authorization_code = ""
                        installment_count = ""
                        pan = ""
                        type = ""
                        entry_mode = ""
                    }
                    // The field copies run only after both branches finish. A throw during slicing
                    // leaves none of these fields set on the returned object.
                    this.code = code
                    this.atk = atk
                    this.type = type
                    this.itk = itk
                    this.authorization_code = authorization_code
                    this.brand = brand
                    this.cardholder_name = cardholder_name
                    this.entry_mode = entry_mode
                    this.installment_count = installment_count
                    this.pan = pan
                    // The parsed amount is not reported; the result always carries an empty amount.
                    this.amount = ""
                }
            } catch (e: Exception) {
                // Only the exception's text is logged. The input string itself is not logged.
                Log.d("ExceptionConverterDeep", e.toString())
                // This fallback result sets only code to "2". Its other fields keep whatever
                // values ReturnPaymentSdkStone gives them on construction.
                return ReturnPaymentSdkStone().apply {
                    this.code = "2"
                }
            }
        }
    }
}
