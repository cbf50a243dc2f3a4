// Stand-in for Flutter's Android embedding (the host), not Flutter itself: only the members that
// this project calls. It makes an engine on create and detaches the engine's plugins on destroy.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
   private FlutterEngine flutterEngine;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      flutterEngine = new FlutterEngine(this);
      configureFlutterEngine(flutterEngine);
   }

   public void configureFlutterEngine(FlutterEngine flutterEngine) {
   }

   public FlutterEngine getFlutterEngine() {
      return flutterEngine;
   }

   @Override
   protected void onDestroy() {
      flutterEngine.getPlugins().removeAll();
      super.onDestroy();
   }
}
