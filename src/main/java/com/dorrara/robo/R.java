package com.dorrara.robo;

public final class R {
    public static final class attr {
        public static final int confirm_logout = 2130771980;
        public static final int done_button_background = 2130771974;
        public static final int done_button_text = 2130771972;
        public static final int extra_fields = 2130771969;
        public static final int fetch_user_info = 2130771981;
        public static final int is_cropped = 2130771985;
        public static final int login_text = 2130771982;
        public static final int logout_text = 2130771983;
        public static final int multi_select = 2130771975;
        public static final int preset_size = 2130771984;
        public static final int radius_in_meters = 2130771976;
        public static final int results_limit = 2130771977;
        public static final int search_text = 2130771978;
        public static final int show_pictures = 2130771968;
        public static final int show_search_box = 2130771979;
        public static final int show_title_bar = 2130771970;
        public static final int title_bar_background = 2130771973;
        public static final int title_text = 2130771971;
    }

    public static final class color {
        public static final int com_facebook_blue = 2131099648;
        public static final int com_facebook_loginview_text_color = 2131099652;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131099650;
        public static final int com_facebook_usersettingsfragment_connected_text_color = 2131099649;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131099651;
    }

    public static final class dimen {
        public static final int com_facebook_loginview_height = 2131165191;
        public static final int com_facebook_loginview_padding_bottom = 2131165189;
        public static final int com_facebook_loginview_padding_left = 2131165186;
        public static final int com_facebook_loginview_padding_right = 2131165187;
        public static final int com_facebook_loginview_padding_top = 2131165188;
        public static final int com_facebook_loginview_text_size = 2131165192;
        public static final int com_facebook_loginview_width = 2131165190;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131165195;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131165194;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131165193;
        public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131165185;
        public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131165184;
    }

    public static final class drawable {
        public static final int com_facebook_button_check = 2130837504;
        public static final int com_facebook_button_check_off = 2130837505;
        public static final int com_facebook_button_check_on = 2130837506;
        public static final int com_facebook_button_grey_focused = 2130837507;
        public static final int com_facebook_button_grey_normal = 2130837508;
        public static final int com_facebook_button_grey_pressed = 2130837509;
        public static final int com_facebook_close = 2130837510;
        public static final int com_facebook_icon = 2130837511;
        public static final int com_facebook_list_divider = 2130837512;
        public static final int com_facebook_list_section_header_background = 2130837513;
        public static final int com_facebook_loginbutton_blue = 2130837514;
        public static final int com_facebook_loginbutton_blue_focused = 2130837515;
        public static final int com_facebook_loginbutton_blue_normal = 2130837516;
        public static final int com_facebook_loginbutton_blue_pressed = 2130837517;
        public static final int com_facebook_loginbutton_silver = 2130837518;
        public static final int com_facebook_logo = 2130837519;
        public static final int com_facebook_picker_item_background = 2130837520;
        public static final int com_facebook_picker_list_focused = 2130837521;
        public static final int com_facebook_picker_list_longpressed = 2130837522;
        public static final int com_facebook_picker_list_pressed = 2130837523;
        public static final int com_facebook_picker_list_selector = 2130837524;
        public static final int com_facebook_picker_list_selector_background_transition = 2130837525;
        public static final int com_facebook_picker_list_selector_disabled = 2130837526;
        public static final int com_facebook_picker_top_button = 2130837527;
        public static final int com_facebook_place_default_icon = 2130837528;
        public static final int com_facebook_profile_default_icon = 2130837529;
        public static final int com_facebook_profile_picture_blank_portrait = 2130837530;
        public static final int com_facebook_profile_picture_blank_square = 2130837531;
        public static final int com_facebook_top_background = 2130837532;
        public static final int com_facebook_top_button = 2130837533;
        public static final int com_facebook_usersettingsfragment_background_gradient = 2130837534;
        public static final int icon = 2130837535;
    }

    public static final class id {
        public static final int com_facebook_login_activity_progress_bar = 2130968582;
        public static final int com_facebook_picker_activity_circle = 2130968581;
        public static final int com_facebook_picker_checkbox = 2130968584;
        public static final int com_facebook_picker_checkbox_stub = 2130968588;
        public static final int com_facebook_picker_divider = 2130968592;
        public static final int com_facebook_picker_done_button = 2130968591;
        public static final int com_facebook_picker_image = 2130968585;
        public static final int com_facebook_picker_list_section_header = 2130968589;
        public static final int com_facebook_picker_list_view = 2130968580;
        public static final int com_facebook_picker_profile_pic_stub = 2130968586;
        public static final int com_facebook_picker_row_activity_circle = 2130968583;
        public static final int com_facebook_picker_title = 2130968587;
        public static final int com_facebook_picker_title_bar = 2130968594;
        public static final int com_facebook_picker_title_bar_stub = 2130968593;
        public static final int com_facebook_picker_top_bar = 2130968590;
        public static final int com_facebook_placepickerfragment_search_box_stub = 2130968595;
        public static final int com_facebook_usersettingsfragment_login_button = 2130968600;
        public static final int com_facebook_usersettingsfragment_logo_image = 2130968598;
        public static final int com_facebook_usersettingsfragment_profile_name = 2130968599;
        public static final int large = 2130968578;
        public static final int message = 2130968579;
        public static final int mybutton1 = 2130968601;
        public static final int mybutton2 = 2130968602;
        public static final int mybutton3 = 2130968603;
        public static final int mybutton4 = 2130968604;
        public static final int normal = 2130968577;
        public static final int picker_subtitle = 2130968597;
        public static final int search_box = 2130968596;
        public static final int small = 2130968576;
    }

    public static final class layout {
        public static final int activity_push = 2130903040;
        public static final int com_facebook_friendpickerfragment = 2130903041;
        public static final int com_facebook_login_activity_layout = 2130903042;
        public static final int com_facebook_picker_activity_circle_row = 2130903043;
        public static final int com_facebook_picker_checkbox = 2130903044;
        public static final int com_facebook_picker_image = 2130903045;
        public static final int com_facebook_picker_list_row = 2130903046;
        public static final int com_facebook_picker_list_section_header = 2130903047;
        public static final int com_facebook_picker_search_box = 2130903048;
        public static final int com_facebook_picker_title_bar = 2130903049;
        public static final int com_facebook_picker_title_bar_stub = 2130903050;
        public static final int com_facebook_placepickerfragment = 2130903051;
        public static final int com_facebook_placepickerfragment_list_row = 2130903052;
        public static final int com_facebook_usersettingsfragment = 2130903053;
        public static final int lang_dialog = 2130903054;
    }

    public static final class string {
        public static final int app_id = 2131034137;
        public static final int app_name = 2131034138;
        public static final int com_facebook_choose_friends = 2131034127;
        public static final int com_facebook_dialogloginactivity_ok_button = 2131034112;
        public static final int com_facebook_internet_permission_error_message = 2131034131;
        public static final int com_facebook_internet_permission_error_title = 2131034130;
        public static final int com_facebook_loading = 2131034129;
        public static final int com_facebook_loginview_cancel_action = 2131034118;
        public static final int com_facebook_loginview_log_in_button = 2131034114;
        public static final int com_facebook_loginview_log_out_action = 2131034117;
        public static final int com_facebook_loginview_log_out_button = 2131034113;
        public static final int com_facebook_loginview_logged_in_as = 2131034115;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131034116;
        public static final int com_facebook_logo_content_description = 2131034119;
        public static final int com_facebook_nearby = 2131034128;
        public static final int com_facebook_picker_done_button_text = 2131034126;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131034124;
        public static final int com_facebook_placepicker_subtitle_format = 2131034123;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131034125;
        public static final int com_facebook_requesterror_password_changed = 2131034134;
        public static final int com_facebook_requesterror_permissions = 2131034136;
        public static final int com_facebook_requesterror_reconnect = 2131034135;
        public static final int com_facebook_requesterror_relogin = 2131034133;
        public static final int com_facebook_requesterror_web_login = 2131034132;
        public static final int com_facebook_usersettingsfragment_log_in_button = 2131034120;
        public static final int com_facebook_usersettingsfragment_logged_in = 2131034121;
        public static final int com_facebook_usersettingsfragment_not_logged_in = 2131034122;
        public static final int langEn = 2131034142;
        public static final int langJp = 2131034139;
        public static final int langKr = 2131034141;
        public static final int langZh = 2131034140;
    }

    public static final class style {
        public static final int com_facebook_loginview_default_style = 2131230720;
        public static final int com_facebook_loginview_silver_style = 2131230721;
    }

    public static final class styleable {
        public final static int[] com_facebook_friend_picker_fragment = new int[]{
                R.attr.multi_select
        };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public final static int[] com_facebook_login_view = new int[]{
                R.attr.confirm_logout,
                R.attr.fetch_user_info,
                R.attr.login_text,
                R.attr.logout_text
        };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public final static int[] com_facebook_picker_fragment = new int[]{
                R.attr.show_pictures,
                R.attr.extra_fields,
                R.attr.show_title_bar,
                R.attr.title_text,
                R.attr.done_button_text,
                R.attr.title_bar_background,
                R.attr.done_button_background
        };
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public final static int[] com_facebook_place_picker_fragment = new int[]{
                R.attr.radius_in_meters,
                R.attr.results_limit,
                R.attr.search_text,
                R.attr.show_search_box
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public final static int[] com_facebook_profile_picture_view = new int[]{
                R.attr.preset_size,
                R.attr.is_cropped
        };
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }
}
