package com.wa.sdk.webpay;

public final class R {
    public static final class id {
        public static final int wv_pay_webview = 0x7f0a00ff;
        public static final int wa_web_pay_title_recharge = 0x7f0a00fd;
        public static final int pb_pay_progress = 0x7f0a00fe;
    }

    public static final class layout {
        public static final int wa_web_pay_activity_webview = 0x7f03005e;
    }

    public static final class drawable {
        public static final int wa_web_pay_logo_google = 0x7f0200d3;
        public static final int wa_web_pay_logo_boacompra = 0x7f0200d1;
        public static final int wa_web_pay_progress_bar_drawable = 0x7f0200d4;
        public static final int wa_web_pay_logo_ghw = 0x7f0200d2;
        public static final int wa_web_pay_close = 0x7f0200d0;
        public static final int wa_web_pay_back = 0x7f0200cf;
        public static final int wa_web_pay_sidebar = 0x7f0200d5;
        public static final int wa_web_pay_underscore = 0x7f0200d6;
    }

    public static final class string {
        public static final int wa_sdk_payui_succ = 0x7f06005f;
        public static final int wa_sdk_payui_cancel = 0x7f06005d;
        public static final int wa_sdk_payui_error = 0x7f06005e;
        public static final int wa_sdk_web_pay_cancel = 0x7f06006c;
        public static final int wa_sdk_web_pay_recharge = 0x7f060070;
        public static final int wa_sdk_web_pay_ok = 0x7f06006f;
        public static final int wa_sdk_web_pay_confirm_exit = 0x7f06006d;
        public static final int wa_sdk_web_pay_notice = 0x7f06006e;
    }
}
