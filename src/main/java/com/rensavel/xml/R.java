package com.rensavel.xml;

public final class R {
    public static final class drawable {
        public static final int ic_launcher = 2130837693;
    }
    public static final class string {
        public static final int app_name = 2131231094;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131558410;
        public static final int AppTheme = 2131558400;
    }
}
