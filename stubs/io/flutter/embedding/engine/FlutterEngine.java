// Stand-in for Flutter's engine (the host): it holds the messenger that the Dart side talks through
// and attaches the plugins added to it. Only the members that this project calls.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
   private final BinaryMessenger messenger = new BinaryMessenger();
   private final Plugins plugins;
   private final DartExecutor dartExecutor = new DartExecutor();

   public FlutterEngine(Context context) {
      plugins = new Plugins(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), messenger));
   }

   public Plugins getPlugins() {
      return plugins;
   }

   public DartExecutor getDartExecutor() {
      return dartExecutor;
   }

   public static class Plugins {
      private final FlutterPlugin.FlutterPluginBinding binding;
      private final List<FlutterPlugin> attached = new ArrayList<>();

      Plugins(FlutterPlugin.FlutterPluginBinding binding) {
         this.binding = binding;
      }

      public void add(FlutterPlugin plugin) {
         attached.add(plugin);
         plugin.onAttachedToEngine(binding);
      }

      public void removeAll() {
         for (FlutterPlugin plugin : attached) {
            plugin.onDetachedFromEngine(binding);
         }
         attached.clear();
      }
   }

   public class DartExecutor {
      public BinaryMessenger getBinaryMessenger() {
         return messenger;
      }
   }
}
