package com.ea.monopolymillionaire_exp;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int n=0x7f020001;
        public static final int notify_panel_notification_icon_bg=0x7f020002;
        public static final int ss_back=0x7f020003;
    }
    public static final class id {
        public static final int appIcon=0x7f070001;
        public static final int description=0x7f070007;
        public static final int notificationLayout=0x7f070000;
        public static final int progress_bar=0x7f070006;
        public static final int progress_bar_frame=0x7f070005;
        public static final int progress_text=0x7f070002;
        public static final int time_remaining=0x7f070004;
        public static final int title=0x7f070003;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int status_bar_ongoing_event_progress_bar=0x7f030001;
    }
    public static final class raw {
        public static final int wallpaper=0x7f040000;
        public static final int wallpaper_real=0x7f040001;
        public static final int wallpaper_stub=0x7f040002;
    }
    public static final class string {
        public static final int STR_LAUNCH_BUTTON=0x7f06002e;
        public static final int STR_LOCAL_NOTIFICATION_00=0x7f060031;
        public static final int STR_LOCAL_NOTIFICATION_01=0x7f060030;
        public static final int STR_LOCAL_NOTIFICATION_02=0x7f06002f;
        public static final int STR_LOCAL_NOTIFICATION_SHORT_00=0x7f060034;
        public static final int STR_LOCAL_NOTIFICATION_SHORT_01=0x7f060033;
        public static final int STR_LOCAL_NOTIFICATION_SHORT_02=0x7f060032;
        public static final int WP_INSTALL=0x7f06002b;
        public static final int WP_INSTALL_LATER=0x7f06002d;
        public static final int WP_MSG1=0x7f060029;
        public static final int WP_MSG2=0x7f06002a;
        public static final int WP_NEVER_INSTALL=0x7f06002c;
        public static final int WP_TITLE=0x7f060028;
        public static final int app_name=0x7f060000;
        public static final int gpe_alert_button_cancel=0x7f060025;
        public static final int gpe_alert_button_no=0x7f060027;
        public static final int gpe_alert_button_ok=0x7f060024;
        public static final int gpe_alert_button_yes=0x7f060026;
        public static final int gpe_bad_disk_space=0x7f060023;
        public static final int gpe_license_error_check_in_progress=0x7f060002;
        public static final int gpe_license_error_common=0x7f060003;
        public static final int gpe_license_error_invalid_public_key=0x7f060004;
        public static final int gpe_license_error_missing_permission=0x7f060005;
        public static final int gpe_license_error_no_account=0x7f060006;
        public static final int gpe_license_error_unknown=0x7f060007;
        public static final int gpe_query_download_obb_str_id=0x7f060008;
        public static final int gpe_query_terminate_obb_str_id=0x7f060009;
        public static final int gpe_query_wifi_settings_str_id=0x7f06000a;
        public static final int gpe_state_completed_str=0x7f06000b;
        public static final int gpe_state_connecting_str=0x7f06000c;
        public static final int gpe_state_download_failed=0x7f06000d;
        public static final int gpe_state_download_failed_detail=0x7f06000e;
        public static final int gpe_state_downloading_gui_str=0x7f06000f;
        public static final int gpe_state_downloading_str=0x7f060010;
        public static final int gpe_state_failed_canceled_str=0x7f060011;
        public static final int gpe_state_failed_fetching_url_str=0x7f060012;
        public static final int gpe_state_failed_sdcard_full_str=0x7f060013;
        public static final int gpe_state_failed_unlicensed_st=0x7f060014;
        public static final int gpe_state_fetching_url_str=0x7f060015;
        public static final int gpe_state_idle_str=0x7f060016;
        public static final int gpe_state_install_begin=0x7f060017;
        public static final int gpe_state_install_extracting=0x7f060018;
        public static final int gpe_state_install_failed=0x7f060019;
        public static final int gpe_state_install_finished=0x7f06001a;
        public static final int gpe_state_install_nomemory=0x7f06001b;
        public static final int gpe_state_install_succeeded=0x7f06001c;
        public static final int gpe_state_paused_by_request_str=0x7f06001d;
        public static final int gpe_state_paused_network_setup_failure_str=0x7f06001e;
        public static final int gpe_state_paused_network_unavailable_str=0x7f06001f;
        public static final int gpe_state_paused_sdcard_unavailable_str=0x7f060020;
        public static final int gpe_state_paused_wifi_disabled_str=0x7f060021;
        public static final int gpe_state_paused_wifi_unavailable_str=0x7f060022;
        public static final int gpe_state_unknown=0x7f060035;
        public static final int icon_name=0x7f060001;
        public static final int time_remaining_notification=0x7f060036;
    }
    public static final class style {
        public static final int ButtonBackground=0x7f050005;
        public static final int NotificationText=0x7f050002;
        public static final int NotificationTextSecondary=0x7f050006;
        public static final int NotificationTextShadow=0x7f050003;
        public static final int NotificationTitle=0x7f050004;
        public static final int Theme_BackgroundFullscreen=0x7f050000;
        public static final int Theme_NoBackgroundFullscreen=0x7f050001;
    }
}
