package org.openintents.distribution;

public final class R {
    private R() {}

    public static final class array {
        public static final int about_artists=0x7f030000;
        public static final int about_authors=0x7f030001;
        public static final int about_documenters=0x7f030002;
        public static final int about_translators=0x7f030003;

        private array() {}
    }
    public static final class id {
        public static final int background=0x7f09009b;
        public static final int button1=0x7f0900a2;
        public static final int button2=0x7f0900a3;
        public static final int buttonbar=0x7f0900a9;
        public static final int container1=0x7f0900c4;
        public static final int container2=0x7f0900c5;
        public static final int imageview=0x7f090127;
        public static final int space=0x7f09022b;
        public static final int text=0x7f090253;
        public static final int text1=0x7f090254;
        public static final int text2=0x7f090255;

        private id() {}
    }
    public static final class layout {
        public static final int oi_distribution_buttonbar=0x7f0c007b;
        public static final int oi_distribution_eula=0x7f0c007c;
        public static final int oi_distribution_infoactivity=0x7f0c007d;

        private layout() {}
    }
    public static final class raw {
        public static final int license_short=0x7f0f0005;
        public static final int oi_distribution_buttonbar=0x7f0f0008;
        public static final int recent_changes=0x7f0f0009;

        private raw() {}
    }
    public static final class string {
        public static final int about_copyright=0x7f10002e;
        public static final int about_email=0x7f10002f;
        public static final int about_translators=0x7f100030;
        public static final int about_website_url=0x7f100031;
        public static final int oi_distribution_about=0x7f1000c8;
        public static final int oi_distribution_aboutapp=0x7f1000c9;
        public static final int oi_distribution_aboutapp_get=0x7f1000ca;
        public static final int oi_distribution_aboutapp_not_available=0x7f1000cb;
        public static final int oi_distribution_aboutapp_package=0x7f1000cc;
        public static final int oi_distribution_aboutapp_website=0x7f1000cd;
        public static final int oi_distribution_app_name=0x7f1000ce;
        public static final int oi_distribution_barcodescanner=0x7f1000cf;
        public static final int oi_distribution_barcodescanner_not_available=0x7f1000d0;
        public static final int oi_distribution_barcodescanner_package=0x7f1000d1;
        public static final int oi_distribution_barcodescanner_website=0x7f1000d2;
        public static final int oi_distribution_download_market=0x7f1000d3;
        public static final int oi_distribution_download_market_message=0x7f1000d4;
        public static final int oi_distribution_download_message=0x7f1000d5;
        public static final int oi_distribution_download_title=0x7f1000d6;
        public static final int oi_distribution_download_web=0x7f1000d7;
        public static final int oi_distribution_eula_accept=0x7f1000d8;
        public static final int oi_distribution_eula_message=0x7f1000d9;
        public static final int oi_distribution_eula_refuse=0x7f1000da;
        public static final int oi_distribution_eula_title=0x7f1000db;
        public static final int oi_distribution_filemanager=0x7f1000dc;
        public static final int oi_distribution_filemanager_not_available=0x7f1000dd;
        public static final int oi_distribution_filemanager_package=0x7f1000de;
        public static final int oi_distribution_filemanager_website=0x7f1000df;
        public static final int oi_distribution_info_activity_text=0x7f1000e0;
        public static final int oi_distribution_info_instructions=0x7f1000e1;
        public static final int oi_distribution_info_launch=0x7f1000e2;
        public static final int oi_distribution_info_not_available=0x7f1000e3;
        public static final int oi_distribution_launch_error=0x7f1000e4;
        public static final int oi_distribution_menu_update=0x7f1000e5;
        public static final int oi_distribution_name_and_version=0x7f1000e6;
        public static final int oi_distribution_newversion_continue=0x7f1000e7;
        public static final int oi_distribution_newversion_message=0x7f1000e8;
        public static final int oi_distribution_newversion_recent_changes=0x7f1000e9;
        public static final int oi_distribution_safe=0x7f1000ea;
        public static final int oi_distribution_safe_not_available=0x7f1000eb;
        public static final int oi_distribution_safe_not_available_decrypt=0x7f1000ec;
        public static final int oi_distribution_safe_package=0x7f1000ed;
        public static final int oi_distribution_safe_website=0x7f1000ee;
        public static final int oi_distribution_support=0x7f1000ef;
        public static final int oi_distribution_supportapp=0x7f1000f0;
        public static final int oi_distribution_supportapp_get=0x7f1000f1;
        public static final int oi_distribution_supportapp_not_available=0x7f1000f2;
        public static final int oi_distribution_supportapp_package=0x7f1000f3;
        public static final int oi_distribution_supportapp_website=0x7f1000f4;
        public static final int oi_distribution_update_app=0x7f1000f5;
        public static final int oi_distribution_update_box_text=0x7f1000f6;
        public static final int oi_distribution_update_check_now=0x7f1000f7;
        public static final int oi_distribution_update_checker_package=0x7f1000f8;
        public static final int oi_distribution_update_checker_website=0x7f1000f9;
        public static final int oi_distribution_update_error=0x7f1000fa;
        public static final int oi_distribution_update_get_updater=0x7f1000fb;
        public static final int oi_not_now=0x7f1000fc;
        public static final int oi_open_page=0x7f1000fd;
        public static final int oi_support_dialog_title=0x7f1000fe;
        public static final int oi_support_page=0x7f1000ff;
        public static final int oi_visit_oi_support_page=0x7f100100;

        private string() {}
    }
}
