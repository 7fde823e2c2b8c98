package com.jaltania.bluetooth.zhjbluetoothsdk;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755039;

        public static final int server_sync_data = 2131755429;

        public static final int disConnected = 2131755323;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_launcher = 2131623945;

        public static final int ic_launcher_round = 2131623946;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher_background = 2131230954;

        public static final int ic_launcher_foreground = 2131230955;
    }

    public static final class color {
        private color() {
        }

        public static final int colorAccent = 2131099714;

        public static final int colorPrimary = 2131099715;

        public static final int colorPrimaryDark = 2131099716;
    }

    public static final class xml {
        private xml() {
        }

        public static final int network_security_config = 2131951619;
    }
}
