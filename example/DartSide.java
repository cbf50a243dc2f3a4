// The start: plays the host (Android and Flutter's engine) and the Dart side, which are not in this
// repository. It offers the Wintec printer service stand-in for the bind that the app makes,
// launches MainActivity, then delivers each line of the file named by -Dcalls,
// "<channel> <method> <JSON object of arguments>", and prints one line for each reply. An activity
// that the app starts for a result (the SiTef payment) is run on the stand-in, whose result goes
// back to MainActivity, as Android would.
package com.galtatia.autoatendimento;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import br.com.softwareexpress.sitef.msitef.CliSiTefActivity;

import cn.wintec.sdk.WintecService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DartSide {

   /** One reply from the native side, as the Dart side receives it. */
   public static class Reply implements MethodChannel.Result {
      public final String method;
      public String kind;
      public Object value;
      public String code;
      public String message;

      Reply(String method) {
         this.method = method;
      }

      @Override
      public void success(Object result) {
         kind = "success";
         value = result;
      }

      @Override
      public void error(String errorCode, String errorMessage, Object errorDetails) {
         kind = "error";
         code = errorCode;
         message = errorMessage;
      }

      @Override
      public void notImplemented() {
         kind = "notImplemented";
      }

      @Override
      public String toString() {
         if ("success".equals(kind)) return method + " -> success " + String.valueOf(value).replace("\n", "\\n");
         if ("error".equals(kind)) return method + " -> error " + code + ": " + message;
         return method + " -> " + kind;
      }
   }

   /** The running app, as the host starts it, with the printer device. */
   public static class App {
      public final WintecService printer;
      public final ActivityController<MainActivity> controller;

      App() {
         Intent bind = new Intent("cn.wintec.SERVICE").setPackage("cn.wintec.sdk");
         printer = Robolectric.buildService(WintecService.class, bind).create().get();
         shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            bind, new ComponentName("cn.wintec.sdk", WintecService.class.getName()), printer.onBind(bind));
         controller = Robolectric.buildActivity(MainActivity.class).setup();
         shadowOf(Looper.getMainLooper()).idle();
      }

      /** Delivers one call as the Dart side; the reply is filled once the native side answers. */
      public Reply call(String channel, String method, String jsonArguments) throws Exception {
         Map<String, Object> arguments = new HashMap<>();
         JSONObject json = new JSONObject(jsonArguments);
         for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            arguments.put(key, json.isNull(key) ? null : json.get(key));
         }
         Reply reply = new Reply(method);
         controller.get().getFlutterEngine().getDartExecutor().getBinaryMessenger()
            .send(channel, new MethodCall(method, arguments), reply);
         shadowOf(Looper.getMainLooper()).idle();
         ShadowActivity host = shadowOf(controller.get());
         ShadowActivity.IntentForResult launch = host.getNextStartedActivityForResult();
         if (launch != null) {
            ShadowActivity sitef = shadowOf(Robolectric.buildActivity(CliSiTefActivity.class, new Intent(launch.intent)).setup().get());
            host.receiveResult(launch.intent, sitef.getResultCode(), sitef.getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
         }
         return reply;
      }

      public void stop() {
         controller.destroy();
      }
   }

   public static App start() {
      return new App();
   }

   @Test
   public void run() throws Exception {
      App app = start();
      for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
         line = line.trim();
         if (line.isEmpty() || line.startsWith("#")) continue;
         String[] parts = line.split("\\s+", 3);
         System.out.println(app.call(parts[0], parts[1], parts.length > 2 ? parts[2] : "{}"));
      }
      app.stop();
   }
}
