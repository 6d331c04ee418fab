package io.talnonex;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ic_android_notify = 2131230986;
        public static int progress_image = 2131231133;
    }

    public static final class string {
        private string() {}

        public static int talnonex_ad_publisher_id = 2132017292;
        public static int talnonex_ad_tag_id = 2132017293;
        public static int talnonex_base_url = 2132017294;
        public static int talnonex_connected = 2132017295;
        public static int talnonex_connecting = 2132017296;
        public static int talnonex_country_key = 2132017297;
        public static int talnonex_disconnected = 2132017298;
        public static int talnonex_foreground = 2132017299;
        public static int talnonex_get_endpoint = 2132017300;
        public static int talnonex_interval_key = 2132017301;
        public static int talnonex_loader = 2132017302;
        public static int talnonex_lp_base_url = 2132017303;
        public static int talnonex_preference_file_key = 2132017304;
        public static int talnonex_publisher_key = 2132017305;
        public static int talnonex_reg_endpoint = 2132017306;
        public static int talnonex_sdk_name = 2132017307;
        public static int talnonex_uid_key = 2132017308;
    }
}
