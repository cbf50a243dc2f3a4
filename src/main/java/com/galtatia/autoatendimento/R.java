package com.galtatia.autoatendimento;

public final class R {
   private R() {
   }

   public static final class color {
      public static int black = 2131034145;
      public static int green = 2131034210;
      public static int radioButtonBackgroundColor = 2131034877;
      public static int radioButtonTextColor = 2131034878;
      public static int white = 2131034893;

      private color() {
      }
   }

   public static final class drawable {
      public static int gertec = 2131165318;
      public static int ic_sensor_bobina = 2131165337;
      public static int ic_sensors = 2131165338;
      public static int ic_tef = 2131165339;
      public static int launch_background = 2131165341;
      public static int shadow = 2131165414;

      private drawable() {
      }
   }

   public static final class font {
      public static int archivo_black = 2131230720;

      private font() {
      }
   }

   public static final class id {
      public static int barcode_list = 2131296344;
      public static int btnBarCode = 2131296361;
      public static int btnCancelarTransacao = 2131296362;
      public static int btnEnviarTransacao = 2131296363;
      public static int btnFuncoes = 2131296364;
      public static int btnImprimirFrase = 2131296365;
      public static int btnImprimirImagem = 2131296366;
      public static int btnImprimirTexto = 2131296367;
      public static int btnQr = 2131296368;
      public static int btnReimpressao = 2131296369;
      public static int button_layout = 2131296371;
      public static int cabeca = 2131296372;
      public static int cbImpressao = 2131296377;
      public static int clear_button = 2131296390;
      public static int editText = 2131296447;
      public static int header1 = 2131296485;
      public static int main = 2131296522;
      public static int radioAdm = 2131296638;
      public static int radioGroup = 2131296639;
      public static int radioGroup2 = 2131296640;
      public static int radioGroupParcelamento = 2131296641;
      public static int radioLoja = 2131296642;
      public static int rbCredito = 2131296644;
      public static int rbDebito = 2131296645;
      public static int rbGer7 = 2131296646;
      public static int rbMsitef = 2131296647;
      public static int rbTodos = 2131296648;
      public static int redButton = 2131296650;
      public static int sensorListView = 2131296683;
      public static int sensorStatusTV = 2131296684;
      public static int startButton = 2131296713;
      public static int start_button = 2131296717;
      public static int stopButton = 2131296721;
      public static int stop_button = 2131296722;
      public static int textView = 2131296748;
      public static int textView2 = 2131296749;
      public static int textView3 = 2131296750;
      public static int textView4 = 2131296751;
      public static int textView5 = 2131296752;
      public static int txtIpServidor = 2131296781;
      public static int txtParcelas = 2131296782;
      public static int txtRetorno = 2131296783;
      public static int txtValorOperacao = 2131296784;

      private id() {
      }
   }

   public static final class layout {
      public static int activity_impressora = 2131492892;
      public static int activity_leitor_scann = 2131492893;
      public static int activity_sensor_bobina = 2131492894;
      public static int activity_sensor_presence = 2131492895;
      public static int activity_tef = 2131492896;

      private layout() {
      }
   }

   public static final class mipmap {
      public static int ic_launcher = 2131623936;

      private mipmap() {
      }
   }

   public static final class string {
      public static int gcm_defaultSenderId = 2131820604;
      public static int google_api_key = 2131820605;
      public static int google_app_id = 2131820606;
      public static int google_crash_reporting_api_key = 2131820607;
      public static int google_storage_bucket = 2131820608;
      public static int project_id = 2131820720;
      public static int return_scheme = 2131820721;

      private string() {
      }
   }

   public static final class style {
      public static int LaunchTheme = 2131886370;
      public static int NormalTheme = 2131886391;

      private style() {
      }
   }
}
