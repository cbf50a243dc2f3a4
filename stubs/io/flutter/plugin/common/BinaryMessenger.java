// Stand-in for Flutter's messenger (the host's), with no codec: it keeps each channel's handler and
// delivers the Dart side's calls to it on the calling thread.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
   private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

   void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
      if (handler == null) {
         handlers.remove(channel);
      } else {
         handlers.put(channel, handler);
      }
   }

   /** Delivers a call from the Dart side; a channel with no handler answers notImplemented. */
   public void send(String channel, MethodCall call, MethodChannel.Result result) {
      MethodChannel.MethodCallHandler handler = handlers.get(channel);
      if (handler == null) {
         result.notImplemented();
      } else {
         handler.onMethodCall(call, result);
      }
   }
}
