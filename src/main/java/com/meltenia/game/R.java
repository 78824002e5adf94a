package com.meltenia.game;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int bg = 2131034145;

        public static int brass = 2131034146;

        public static int card = 2131034157;

        public static int ic_launcher_background = 2131034168;

        public static int surface = 2131034197;

        public static int text = 2131034204;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 2131165277;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;

        public static int ic_launcher_round = 2131492865;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131558428;

        public static int bench_blocked = 2131558429;

        public static int bench_empty = 2131558430;

        public static int bench_working = 2131558431;

        public static int buy = 2131558432;

        public static int cancel = 2131558440;

        public static int collect_all = 2131558441;

        public static int confirm = 2131558442;

        public static int cost_xu = 2131558443;

        public static int done_count = 2131558444;

        public static int label_benches = 2131558445;

        public static int label_queue = 2131558446;

        public static int label_shelf = 2131558447;

        public static int locked_rep = 2131558448;

        public static int lv = 2131558449;

        public static int lv_max = 2131558450;

        public static int need_xu = 2131558451;

        public static int off = 2131558452;

        public static int offline_away = 2131558453;

        public static int offline_cap = 2131558454;

        public static int offline_result = 2131558455;

        public static int offline_title = 2131558456;

        public static int ok = 2131558457;

        public static int on = 2131558458;

        public static int privacy_body = 2131558459;

        public static int queue_count = 2131558460;

        public static int queue_empty = 2131558461;

        public static int reset_msg = 2131558462;

        public static int set_privacy = 2131558464;

        public static int set_rate = 2131558465;

        public static int set_reset = 2131558466;

        public static int set_sound = 2131558467;

        public static int set_version = 2131558468;

        public static int shelf_empty = 2131558469;

        public static int shelf_summary = 2131558470;

        public static int start = 2131558471;

        public static int tab_settings = 2131558473;

        public static int tab_upgrade = 2131558474;

        public static int tab_workshop = 2131558475;

        public static int tagline = 2131558476;

        public static int tools_effect = 2131558477;

        public static int unlocked_toast = 2131558478;

        public static int up_bench = 2131558479;

        public static int up_bench_sub = 2131558480;

        public static int up_cat = 2131558481;

        public static int up_tools = 2131558482;

        public static int up_tools_sub = 2131558483;

        public static int vip = 2131558484;

        public static int welcome_body = 2131558485;

        public static int welcome_title = 2131558486;

        public static int xu_per_order = 2131558487;
    }

    public static final class style {
        private style() {}

        public static int Theme_MelteNia = 2131624202;
    }
}
