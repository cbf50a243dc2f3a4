// Stand-in for the SiTef payment app (a payment service that cannot run here): it answers the
// ACTIVITY_CLISITEF launch as if its test card were always presented. A valor in centavos above 0
// is approved, with a customer receipt, its own NSU and the card's brand; anything else is
// cancelled with no data.
package br.com.softwareexpress.sitef.msitef;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Locale;

public class CliSiTefActivity extends Activity {
   private static final String TEST_CARD_BRAND = "MASTERCARD";
   private static int lastNsu;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Intent request = getIntent();
      long valor;
      try {
         valor = Long.parseLong(request.getStringExtra("valor"));
      } catch (NumberFormatException e) {
         valor = 0;
      }
      if (valor > 0) {
         String nsu = String.format(Locale.ROOT, "%06d", ++lastNsu);
         String receipt = request.getStringExtra("empresaSitef") + "\n"
            + request.getStringExtra("data") + " " + request.getStringExtra("hora")
            + " CUPOM " + request.getStringExtra("numeroCupom") + "\n"
            + TEST_CARD_BRAND + " VALOR R$ " + String.format(Locale.ROOT, "%d,%02d", valor / 100, valor % 100) + "\n"
            + "NSU " + nsu + "\nVIA CLIENTE";
         setResult(RESULT_OK, new Intent()
            .putExtra("VIA_CLIENTE", receipt)
            .putExtra("NSU_SITEF", nsu)
            .putExtra("BANDEIRA", TEST_CARD_BRAND));
      } else {
         setResult(RESULT_CANCELED);
      }
      finish();
   }
}
