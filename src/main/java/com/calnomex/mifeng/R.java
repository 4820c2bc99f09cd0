package com.calnomex.mifeng;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f0500be;
        public static final int purple_500 = 0x7f0500bf;
        public static final int purple_700 = 0x7f0500c0;
        public static final int teal_200 = 0x7f0500ce;
        public static final int teal_700 = 0x7f0500cf;
        public static final int white = 0x7f0500d4;
    }

    public static final class drawable {
        private drawable() {}

        public static final int border_white = 0x7f070057;
        public static final int start_btn = 0x7f07008c;
        public static final int start_btn_pressed = 0x7f07008d;
        public static final int start_btn_select = 0x7f07008e;
    }

    public static final class id {
        private id() {}

        public static final int bt_cancel = 0x7f080058;
        public static final int bt_ok = 0x7f080059;
        public static final int iv_back = 0x7f0800c5;
        public static final int tv_xieyi = 0x7f08019a;
        public static final int tv_xy = 0x7f08019b;
        public static final int wv_loading = 0x7f0801ab;
        public static final int wv_tbs = 0x7f0801ac;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_main = 0x7f0b001c;
        public static final int activity_start = 0x7f0b001d;
        public static final int activity_yinsi = 0x7f0b001e;
        public static final int pop = 0x7f0b0060;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int back = 0x7f0c0000;
        public static final int logo = 0x7f0c0001;
        public static final int start = 0x7f0c0002;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 0x7f0f001b;
        public static final int default_web_client_id = 0x7f0f0025;
        public static final int gcm_defaultSenderId = 0x7f0f002a;
        public static final int google_api_key = 0x7f0f002b;
        public static final int google_app_id = 0x7f0f002c;
        public static final int google_crash_reporting_api_key = 0x7f0f002d;
        public static final int google_storage_bucket = 0x7f0f002e;
        public static final int project_id = 0x7f0f006e;
    }

    public static final class style {
        private style() {}

        public static final int Theme_TimiLive = 0x7f1001d2;
    }

    public static final class xml {
        private xml() {}

        public static final int network = 0x7f120000;
    }
}
