package com.valdatix.thermal_printer;

public final class R {
   private R() {
   }

   public static final class string {
      public static int connected_device = 2131820591;
      public static int device_off = 2131820593;
      public static int fail_connect_bt = 2131820599;
      public static int fail_write_data = 2131820600;
      public static int lost_connection_bt = 2131820612;
      public static int not_permissions = 2131820713;
      public static int not_usb_manager = 2131820714;
      public static int user_refuse_perm = 2131820729;

      private string() {
      }
   }
}
