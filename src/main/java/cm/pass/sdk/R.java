package cm.pass.sdk;

public final class R {

    private R() {
    }

    public static final class dimen {
        public static final int umcsdk_btn_height = 2131165883;
        public static final int umcsdk_capaids_margin = 2131165884;
        public static final int umcsdk_dimen_eight = 2131165885;
        public static final int umcsdk_dimen_fifteen = 2131165886;
        public static final int umcsdk_dimen_ten = 2131165887;
        public static final int umcsdk_dimen_twenty = 2131165888;
        public static final int umcsdk_font_eighteen = 2131165889;
        public static final int umcsdk_font_eleven = 2131165890;
        public static final int umcsdk_font_fourteen = 2131165891;
        public static final int umcsdk_font_seventeen = 2131165892;
        public static final int umcsdk_font_sixteen = 2131165893;
        public static final int umcsdk_font_ten = 2131165894;
        public static final int umcsdk_font_thirteen = 2131165895;
        public static final int umcsdk_font_twenteen = 2131165896;
        public static final int umcsdk_loginbtn_left = 2131165897;
        public static final int umcsdk_loginbtn_margin = 2131165898;
        public static final int umcsdk_min_width = 2131165899;
        public static final int umcsdk_mobilelogo_margin = 2131165900;
        public static final int umcsdk_padding_account = 2131165901;
        public static final int umcsdk_padding_container = 2131165902;
        public static final int umcsdk_server_checkbox_size = 2131165903;
        public static final int umcsdk_server_clause_margin = 2131165904;
        public static final int umcsdk_smscode_login_margin = 2131165905;
        public static final int umcsdk_smscode_margin = 2131165906;
        public static final int umcsdk_title_height = 2131165907;
        public static final int umcsdk_version_margin = 2131165908;

        private dimen() {
        }
    }

    public static final class string {
        public static final int umcsdk_account_login = 2131888372;
        public static final int umcsdk_account_name = 2131888373;
        public static final int umcsdk_auto_login = 2131888374;
        public static final int umcsdk_auto_login_ing = 2131888375;
        public static final int umcsdk_capability = 2131888376;
        public static final int umcsdk_capaids_text = 2131888377;
        public static final int umcsdk_cmcc_wap = 2131888379;
        public static final int umcsdk_cmcc_wifi = 2131888380;
        public static final int umcsdk_get = 2131888381;
        public static final int umcsdk_get_sms_code = 2131888382;
        public static final int umcsdk_getphonenumber_timeout = 2131888383;
        public static final int umcsdk_getsmscode_failure = 2131888384;
        public static final int umcsdk_hint_passwd = 2131888385;
        public static final int umcsdk_hint_username = 2131888386;
        public static final int umcsdk_local_mobile = 2131888387;
        public static final int umcsdk_login = 2131888388;
        public static final int umcsdk_login_account_info_expire = 2131888389;
        public static final int umcsdk_login_failure = 2131888391;
        public static final int umcsdk_login_ing = 2131888392;
        public static final int umcsdk_login_limit = 2131888393;
        public static final int umcsdk_login_other_number = 2131888394;
        public static final int umcsdk_login_owner_number = 2131888395;
        public static final int umcsdk_login_success = 2131888396;
        public static final int umcsdk_network_error = 2131888398;
        public static final int umcsdk_oauth_version_name = 2131888399;
        public static final int umcsdk_openapi_error = 2131888400;
        public static final int umcsdk_other_wap = 2131888401;
        public static final int umcsdk_other_wifi = 2131888402;
        public static final int umcsdk_permission = 2131888403;
        public static final int umcsdk_permission_no = 2131888404;
        public static final int umcsdk_permission_ok = 2131888405;
        public static final int umcsdk_permission_tips = 2131888406;
        public static final int umcsdk_phonenumber_failure = 2131888407;
        public static final int umcsdk_pref_about = 2131888408;
        public static final int umcsdk_pref_item1 = 2131888409;
        public static final int umcsdk_pref_item2 = 2131888410;
        public static final int umcsdk_pref_value1 = 2131888411;
        public static final int umcsdk_pref_value2 = 2131888412;
        public static final int umcsdk_sms_login = 2131888413;
        public static final int umcsdk_smscode_error = 2131888414;
        public static final int umcsdk_smscode_wait_time = 2131888415;
        public static final int umcsdk_smslogin_failure = 2131888416;
        public static final int umcsdk_sure = 2131888417;
        public static final int umcsdk_switch_account = 2131888418;
        public static final int umcsdk_verify_identity = 2131888419;
        public static final int umcsdk_version_name = 2131888420;

        private string() {
        }
    }

    public static final class anim {
        public static final int umcsdk_anim_loading = 2130772032;

        private anim() {
        }
    }


    public static final class drawable {
        public static final int dialog_loading = 2131231306;
        public static final int loading = 2131231697;
        public static final int umcsdk_check_image = 2131232182;
        public static final int umcsdk_exception_bg = 2131232183;
        public static final int umcsdk_exception_icon = 2131232184;
        public static final int umcsdk_get_smscode_btn_bg = 2131232185;
        public static final int umcsdk_load_complete_w = 2131232186;
        public static final int umcsdk_load_dot_white = 2131232187;
        public static final int umcsdk_login_btn_bg = 2131232188;
        public static final int umcsdk_login_btn_normal = 2131232189;
        public static final int umcsdk_login_btn_press = 2131232190;
        public static final int umcsdk_login_btn_unable = 2131232191;
        public static final int umcsdk_mobile_logo = 2131232192;
        public static final int umcsdk_return_bg = 2131232194;
        public static final int umcsdk_shape_input = 2131232197;
        public static final int umcsdk_sms_normal = 2131232198;
        public static final int umcsdk_sms_press = 2131232199;
        public static final int umcsdk_sms_unable = 2131232200;
        public static final int umcsdk_toast_bg = 2131232201;
        public static final int umcsdk_uncheck_image = 2131232202;

        private drawable() {

        }
    }
}
