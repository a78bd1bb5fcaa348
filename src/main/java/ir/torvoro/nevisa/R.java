package ir.torvoro.nevisa;

public final class R {
    private R() {}

    public static final class color {
        public static int launcher_background = 2130837508;
        public static int window_background = 2130837513;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 2130968582;
        public static int ic_stat_mic = 2130968583;

        private drawable() {}
    }

    public static final class font {
        public static int vazirmatn_bold = 2131034112;
        public static int vazirmatn_medium = 2131034113;
        public static int vazirmatn_regular = 2131034114;

        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;

        private mipmap() {}
    }

    public static final class raw {
        public static int fair_ca = 2131361792;

        private raw() {}
    }

    public static final class string {
        public static int app_name = 2131427331;
        public static int ime_name = 2131427344;

        private string() {}
    }

    public static final class style {
        public static int Theme_Nevisa = 2131492873;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 2131623936;
        public static int method = 2131623937;
        public static int network_security_config = 2131623938;

        private xml() {}
    }
}
