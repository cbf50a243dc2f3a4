/*
 * Tests the deeplink channel's startActivityForResult call from end to end. Each test starts a
 * fresh app through DartSide and sends a payment built from the PAYMENT template. It then checks
 * either the reply produced from CliSiTefActivity's result or the launch Intent that the app
 * recorded.
 */
package com.galtatia.autoatendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SiTef payment on the deeplink channel, through MainActivity as the start joins it. */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkChannelTest {
   private static final String CHANNEL = "samples.flutter.dev/deeplink";
   /**
    * Template that pay fills with valor (in centavos, as a string) and modalidade. The other
    * fields are fixed so the expected Intent extras can be checked literally.
    */
   private static final String PAYMENT = "{\"valor\": \"%s\", \"modalidade\": \"%s\", \"addressSiTef\": \"h\","
      + " \"companyCNPJ\": \"12345678000199\", \"empresaSitef\": \"00000000\", \"dataatual\": \"20261217\","
      + " \"hora\": \"103000\", \"numeroCupom\": \"42\"}";
   private DartSide.App app;

   @Before
   public void start() {
      app = DartSide.start();
   }

   @After
   public void stop() {
      app.stop();
   }

   private DartSide.Reply pay(String valor, String modalidade) throws Exception {
      return app.call(CHANNEL, "startActivityForResult", String.format(PAYMENT, valor, modalidade));
   }

   @Test
   public void anApprovedPaymentAnswersTheReceiptAndTheNextNsu() throws Exception {
      // 1500 is above 0, so CliSiTefActivity approves it and formats 1500 / 100 = 15 and 1500 %
      // 100 = 0 as "15,00" in the receipt.
      DartSide.Reply first = pay("1500", "3");
      assertEquals("success", first.kind);
      Map<?, ?> approved = (Map<?, ?>) first.value;
      assertTrue(((String) approved.get("VIA_CLIENTE")).contains("R$ 15,00"));
      assertEquals("MASTERCARD", approved.get("BANDEIRA"));
      int nsu = Integer.parseInt((String) approved.get("NSU_SITEF"));

      // CliSiTefActivity's NSU counter is static and lives on across tests in one JVM, so only the
      // step of one between two approvals is asserted, not an absolute value.
      Map<?, ?> second = (Map<?, ?>) pay("990", "3").value;
      assertEquals(nsu + 1, Integer.parseInt((String) second.get("NSU_SITEF")));
   }

   @Test
   public void theExtrasSentLeaveOutOperatorAndDateOnlyForModalidade122() throws Exception {
      pay("1500", "3");
      Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      assertEquals("br.com.softwareexpress.sitef.msitef.ACTIVITY_CLISITEF", sent.getAction());
      assertEquals("h;h:20036", sent.getStringExtra("enderecoSitef"));
      assertEquals("20261217", sent.getStringExtra("data"));
      for (String extra : new String[] {"operador", "hora", "numParcelas", "acessibilidadeVisual"}) {
         assertTrue(extra, sent.hasExtra(extra));
      }

      pay("1500", "122");
      sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      for (String extra : new String[] {"operador", "data", "hora", "numParcelas", "acessibilidadeVisual"}) {
         assertFalse(extra, sent.hasExtra(extra));
      }
      assertEquals("12345678000199", sent.getStringExtra("CNPJ_CPF"));
   }

   @Test
   public void aCancelledOrUnansweredLaunchAndOtherMethodsAreAnsweredAsErrors() throws Exception {
      // A valor of 0 is not above 0, so CliSiTefActivity finishes with RESULT_CANCELED and no
      // data, which the app is expected to answer as this error.
      DartSide.Reply cancelled = pay("0", "3");
      assertEquals("error", cancelled.kind);
      assertEquals("ERROR", cancelled.code);
      assertEquals("Activity result error", cancelled.message);

      // With activity checking on, Robolectric throws instead of starting an Intent that no
      // declared activity resolves, so the launch itself fails and the error message comes from
      // the app's catch.
      shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
      DartSide.Reply unanswered = pay("1500", "3");
      assertEquals("ERROR", unanswered.code);
      assertTrue(unanswered.message.startsWith("Erro ao iniciar a atividade: "));

      assertEquals("notImplemented", app.call(CHANNEL, "openUrl", "{}").kind);
   }
}
