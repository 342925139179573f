package com.huawei.android.hms.base;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int upsdkDlDialog = 2131821099;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131755042;
        public static final int hms_abort = 2131755085;
        public static final int hms_abort_message = 2131755086;
        public static final int hms_base_google = 2131755087;
        public static final int hms_base_vmall = 2131755088;
        public static final int hms_bindfaildlg_message = 2131755089;
        public static final int hms_bindfaildlg_title = 2131755090;
        public static final int hms_cancel = 2131755091;
        public static final int hms_check_failure = 2131755092;
        public static final int hms_check_no_update = 2131755093;
        public static final int hms_checking = 2131755094;
        public static final int hms_confirm = 2131755095;
        public static final int hms_download_failure = 2131755096;
        public static final int hms_download_no_space = 2131755097;
        public static final int hms_download_retry = 2131755098;
        public static final int hms_downloading = 2131755099;
        public static final int hms_downloading_loading = 2131755100;
        public static final int hms_downloading_new = 2131755101;
        public static final int hms_gamebox_name = 2131755102;
        public static final int hms_install = 2131755103;
        public static final int hms_install_message = 2131755104;
        public static final int hms_retry = 2131755105;
        public static final int hms_update = 2131755106;
        public static final int hms_update_continue = 2131755107;
        public static final int hms_update_message = 2131755108;
        public static final int hms_update_message_new = 2131755109;
        public static final int hms_update_nettype = 2131755110;
        public static final int hms_update_title = 2131755111;
        public static final int upsdk_app_dl_installing = 2131755257;
        public static final int upsdk_app_download_info_new = 2131755258;
        public static final int upsdk_app_size = 2131755259;
        public static final int upsdk_app_version = 2131755260;
        public static final int upsdk_cancel = 2131755261;
        public static final int upsdk_checking_update_prompt = 2131755262;
        public static final int upsdk_choice_update = 2131755263;
        public static final int upsdk_connect_server_fail_prompt_toast = 2131755264;
        public static final int upsdk_detail = 2131755265;
        public static final int upsdk_getting_message_fail_prompt_toast = 2131755266;
        public static final int upsdk_install = 2131755267;
        public static final int upsdk_no_available_network_prompt_toast = 2131755268;
        public static final int upsdk_ota_app_name = 2131755269;
        public static final int upsdk_ota_cancel = 2131755270;
        public static final int upsdk_ota_force_cancel_new = 2131755271;
        public static final int upsdk_ota_notify_updatebtn = 2131755272;
        public static final int upsdk_ota_title = 2131755273;
        public static final int upsdk_storage_utils = 2131755274;
        public static final int upsdk_store_url = 2131755275;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 2131755276;
        public static final int upsdk_third_app_dl_install_failed = 2131755277;
        public static final int upsdk_third_app_dl_sure_cancel_download = 2131755278;
        public static final int upsdk_update_check_no_new_version = 2131755279;
        public static final int upsdk_updating = 2131755280;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492894;
        public static final int hms_download_progress = 2131492921;
        public static final int upsdk_app_dl_progress_dialog = 2131492987;
        public static final int upsdk_ota_update_view = 2131492988;

        private layout() {
        }
    }

    public static final class id {
        public static final int action = 2131296297;
        public static final int allsize_textview = 2131296325;
        public static final int appsize_textview = 2131296327;
        public static final int cancel_bg = 2131296354;
        public static final int cancel_imageview = 2131296355;
        public static final int content_layout = 2131296380;
        public static final int content_textview = 2131296381;
        public static final int divider = 2131296403;
        public static final int download_info_progress = 2131296404;
        public static final int enable_service_text = 2131296407;
        public static final int hms_message_text = 2131296443;
        public static final int hms_progress_bar = 2131296444;
        public static final int hms_progress_text = 2131296445;
        public static final int name_layout = 2131296512;
        public static final int name_textview = 2131296513;
        public static final int scroll_layout = 2131296581;
        public static final int size_layout = 2131296601;
        public static final int third_app_dl_progress_text = 2131296649;
        public static final int third_app_dl_progressbar = 2131296650;
        public static final int third_app_warn_text = 2131296651;
        public static final int version_layout = 2131296710;
        public static final int version_textview = 2131296711;

        private id() {
        }
    }

    public static final class drawable {
        public static final int upsdk_btn_emphasis_normal_layer = 2131231031;
        public static final int upsdk_cancel_bg = 2131231032;
        public static final int upsdk_cancel_normal = 2131231033;
        public static final int upsdk_cancel_pressed_bg = 2131231034;
        public static final int upsdk_third_download_bg = 2131231035;
        public static final int upsdk_update_all_button = 2131231036;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int upsdk_margin_l = 2131165521;
        public static final int upsdk_margin_m = 2131165522;
        public static final int upsdk_margin_xs = 2131165523;
        public static final int upsdk_master_body_2 = 2131165524;
        public static final int upsdk_master_subtitle = 2131165525;

        private dimen() {
        }
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099726;
        public static final int emui_color_gray_10 = 2131099727;
        public static final int emui_color_gray_7 = 2131099728;
        public static final int upsdk_blue_text_007dff = 2131099892;
        public static final int upsdk_category_button_select_pressed = 2131099893;
        public static final int upsdk_color_gray_1 = 2131099894;
        public static final int upsdk_color_gray_10 = 2131099895;
        public static final int upsdk_color_gray_7 = 2131099896;
        public static final int upsdk_white = 2131099897;

        private color() {
        }
    }
}
