package com.prirotra.game;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name = 0x7f0d001c;
        public static int game_title_line1 = 0x7f0d0026;
        public static int game_title_line2 = 0x7f0d0027;
        public static int currency_hint = 0x7f0d0024;
        public static int upgrade_hint = 0x7f0d002a;
        public static int donate_url = 0x7f0d0025;
        private string() {}
    }

    public static final class style {
        public static int Theme_PriroTra = 0x7f0e010a;
        private style() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 0x7f07005d;
        public static int ic_launcher_foreground = 0x7f07005e;
        public static int launcher_bg = 0x7f07005f;
        public static int launcher_fg = 0x7f070060;
        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;
        private mipmap() {}
    }
}
