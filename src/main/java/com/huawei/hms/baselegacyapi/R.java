package com.huawei.hms.baselegacyapi;

public final class R {
    private R() {
    }

    public static final class color {
        public static int emui_color_gray_1 = 2131034170;
        public static int emui_color_gray_10 = 2131034171;
        public static int emui_color_gray_7 = 2131034172;

        private color() {
        }
    }

    public static final class id {
        public static int enable_service_text = 2131296402;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_endisable_service = 2131427356;

        private layout() {
        }
    }

    public static final class string {
        public static int hms_apk_not_installed_hints = 2131624015;
        public static int hms_bindfaildlg_message = 2131624016;
        public static int hms_bindfaildlg_title = 2131624017;
        public static int hms_confirm = 2131624018;
        public static int hms_is_spoof = 2131624019;
        public static int hms_spoof_hints = 2131624021;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Translucent = 2131689633;

        private style() {
        }
    }
}
