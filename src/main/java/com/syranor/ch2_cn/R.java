package com.syranor.ch2_cn;


public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int error_message=0x7f050003;
        public static final int push_background=0x7f050000;
        public static final int push_text=0x7f050001;
        public static final int screen_background=0x7f050002;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int close=0x7f020001;
        public static final int gcm_game_icon=0x7f020002;
        public static final int gcm_notification_icon=0x7f020003;
        public static final int icon=0x7f020004;
    }
    public static final class id {
        public static final int custom_notification=0x7f080001;
        public static final int notification_image=0x7f080002;
        public static final int notification_text=0x7f080004;
        public static final int notification_time=0x7f080005;
        public static final int notification_title=0x7f080003;
        public static final int webviewBanner=0x7f080000;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int banner_popup_c=0x7f030001;
        public static final int custom_notification=0x7f030002;
        public static final int main=0x7f030003;
    }
    public static final class raw {
        public static final int gf_intro=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f060013;
        public static final int close=0x7f060005;
        public static final int facebook_app_id=0x7f060010;
        public static final int guard_process__detect_malware=0x7f06000c;
        public static final int guard_process__detect_memory_hack=0x7f06000d;
        public static final int guard_process__detect_rooing=0x7f06000b;
        public static final int guard_process_alarm_title=0x7f06000a;
        public static final int identify_error__cannot_read_mac_address=0x7f06000f;
        public static final int identify_error_title=0x7f06000e;
        public static final int in_progress=0x7f060006;
        public static final int kakaostory_posting_fail=0x7f060012;
        public static final int kakaostory_posting_success=0x7f060011;
        public static final int no=0x7f060003;
        public static final int no_image=0x7f060000;
        public static final int ok=0x7f060001;
        public static final int quit=0x7f060009;
        public static final int quit_title=0x7f060008;
        public static final int result=0x7f060007;
        public static final int show=0x7f060004;
        public static final int yes=0x7f060002;
    }
    public static final class style {
        public static final int AppTheme=0x7f070002;
        public static final int NotificationText=0x7f070000;
        public static final int NotificationTitle=0x7f070001;
    }
}
