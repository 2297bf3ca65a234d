package com.samsung.android.app.gestureservice;

public final class R {
    public static final class drawable {
        public static final int air_motion = 0x7f020000;
        public static final int air_motion_left_right = 0x7f020001;
        public static final int air_motion_up_down = 0x7f020002;
        public static final int air_motion_wave = 0x7f020003;
        public static final int air_view_glove_mode = 0x7f020004;
        public static final int ic_launcher = 0x7f020005;
    }

    public static final class string {
        public static final int app_name = 0x7f040000;
    }

    public static final class style {
        public static final int AppTheme = 0x7f030000;
    }

    public static final class attr {
    }
}
