package com.mitavo.pumptheblob.resources;

public final class R {
    private R() {}

    public static final class xml {
        public static final int file_paths = 0x7f0e0000;
        private xml() {}
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f080004;
        private integer() {}
    }
}
