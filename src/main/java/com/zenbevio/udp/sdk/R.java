package com.zenbevio.udp.sdk;

public final class R {
    private R() {}
    public static final class drawable {
        public static final int unity_white_logo = 0x7f0600c3;
        private drawable() {}
    }
    public static final class id {
        public static final int emailText = 0x7f070043;
        public static final int loginButton = 0x7f070059;
        public static final int message = 0x7f07005b;
        public static final int passwordText = 0x7f070065;
        private id() {}
    }
    public static final class layout {
        public static final int udp_login_activity = 0x7f090051;
        private layout() {}
    }
    public static final class string {
        public static final int app_name = 0x7f0b001d;
        public static final int email = 0x7f0b0042;
        public static final int login = 0x7f0b0043;
        public static final int password = 0x7f0b0044;
        private string() {}
    }
    public static final class xml {
        public static final int file_paths = 0x7f0e0000;
        private xml() {}
    }
}
