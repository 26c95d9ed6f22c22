package com.wa.sdk;

public final class R
{
    public static final class dimen
    {
        public static final int activity_horizontal_margin = 2131034198;
        public static final int activity_vertical_margin = 2131034199;
    }

    public static final class string
    {
        public static final int app_name = 2131099815;
    }
}
