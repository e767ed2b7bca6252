package com.example.test;

public final class R {
    public static final class drawable {
        public static final int camera_back = 0x7f02005e;
        public static final int camera_btn = 0x7f02005f;
        public static final int camera_light = 0x7f020064;
        public static final int camera_light_a = 0x7f020065;
        public static final int camera_light_d = 0x7f020066;
        public static final int focus_focus_failed = 0x7f02012c;
        public static final int focus_focused = 0x7f02012d;
        public static final int focus_focusing = 0x7f02012e;
        public static final int ic_launcher = 0x7f0201bb;
    }
    public static final class id {
        public static final int b = 0x7f0c00e8;
        public static final int camera_preview = 0x7f0c00df;
        public static final int cameraid = 0x7f0c00de;
        public static final int fastfocus_rectangle = 0x7f0c00e1;
        public static final int flashmode = 0x7f0c00dd;
        public static final int focus_rectangle = 0x7f0c00e0;
        public static final int rlleft = 0x7f0c00e5;
        public static final int shot = 0x7f0c00e6;
        public static final int thumbphoto = 0x7f0c00e9;
        public static final int tvleft = 0x7f0c00ea;
    }
    public static final class layout {
        public static final int camera1 = 0x7f030049;
    }
    public static final class string {
        public static final int app_name = 0x7f070000;
        public static final int gallerio_error = 0x7f070002;
        public static final int gallerio_exit = 0x7f070001;
        public static final int gallerio_lowmemorry = 0x7f070003;
        public static final int gallerio_savepicfaile = 0x7f070004;
        public static final int gallerio_switchbackfaile = 0x7f070006;
        public static final int gallerio_switchfrontfaile = 0x7f070005;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f080000;
        public static final int AppTheme = 0x7f080001;
    }
}
