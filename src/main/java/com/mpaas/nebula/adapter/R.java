package com.mpaas.nebula.adapter;

public final class R {
	public static final class xml {
		public static final int mpadapter_h5_input_num=0x29040000;
	}
	public static final class style {
		public static final int AppThemeNew=0x29090000;
		public static final int TransparentNoAnimationTheme=0x29090001;
		public static final int h5noTitleTransBgDialogStyle=0x29090002;
	}
	public static final class string {
		public static final int add_favorites_failed=0x29050000;
		public static final int add_favorites_success=0x29050001;
		public static final int cancel=0x29050002;
		public static final int canceldownload=0x29050003;
		public static final int dec_qrcode=0x29050004;
		public static final int download=0x29050005;
		public static final int downloadfail=0x29050006;
		public static final int downloading=0x29050007;
		public static final int downloadsuccess=0x29050008;
		public static final int favoriteurl=0x29050009;
		public static final int h5_app_update_data=0x2905000a;
		public static final int h5_error_app_msg=0x2905000b;
		public static final int h5_shareurl=0x2905000c;
		public static final int h5_update_again=0x2905000d;
		public static final int h5_update_fail=0x2905000e;
		public static final int h5_update_loading=0x2905000f;
		public static final int inputsafe=0x29050010;
		public static final int invalidparam=0x29050011;
		public static final int locate_failed=0x29050012;
		public static final int locate_failed_auth=0x29050013;
		public static final int locate_failed_gps=0x29050014;
		public static final int locate_net_error=0x29050015;
		public static final int locate_timeout=0x29050016;
		public static final int locationmsg=0x29050017;
		public static final int locationnegbtn=0x29050018;
		public static final int locationposbtn=0x29050019;
		public static final int logoutfail=0x2905001a;
		public static final int long_string_error=0x2905001b;
		public static final int lossparam=0x2905001c;
		public static final int nav_share=0x2905001d;
		public static final int networkbusi=0x2905001e;
		public static final int norightinvoke=0x2905001f;
		public static final int not_get_value=0x29050020;
		public static final int notagreeuseloc=0x29050021;
		public static final int ok=0x29050022;
		public static final int ppdownload=0x29050023;
		public static final int registerfail=0x29050024;
		public static final int rpc_exception=0x29050025;
		public static final int rpc_exception_message=0x29050026;
		public static final int save_failed=0x29050043;
		public static final int save_image_failed=0x29050027;
		public static final int save_image_to=0x29050028;
		public static final int save_to_phone=0x29050029;
		public static final int send_to_contact=0x2905002a;
		public static final int send_to_favorites=0x2905002b;
		public static final int startdownload=0x2905002c;
		public static final int syncupfail=0x2905002d;
		public static final int whetherdownload=0x2905002e;
		public static final int wifidownload=0x29050044;
		public static final int h5_error_getAppInfo=0x29050039;
		public static final int h5_error_message=0x2905003a;
		public static final int h5_no_right=0x2905003d;
		public static final int getcontact_failed_auth=0x2905002f;
		public static final int h5_biz_cannot_find_service=0x29050030;
		public static final int h5_biz_cannot_save_result=0x29050031;
		public static final int h5_biz_no_permission=0x29050032;
		public static final int h5_biz_service_already_started=0x29050033;
		public static final int h5_cancel=0x29050034;
		public static final int h5_choose_album=0x29050035;
		public static final int h5_download_warn=0x29050036;
		public static final int h5_download_warn_not_wifi=0x29050037;
		public static final int h5_download_warn_title=0x29050038;
		public static final int h5_file_notFound=0x2905003b;
		public static final int h5_list_empty=0x2905003c;
		public static final int h5_no_right_invoke=0x2905003e;
		public static final int h5_photo=0x2905003f;
		public static final int h5_provider=0x29050040;
		public static final int h5_upload_file=0x29050041;
		public static final int h5_video=0x29050042;
	}
	public static final class layout {
		public static final int h5_keyboard=0x29030000;
		public static final int mpaas_default_title_bar=0x29030001;
	}
	public static final class id {
		public static final int h5_bt_image=0x29080010;
		public static final int h5_bt_image1=0x29080014;
		public static final int h5_bt_options=0x29080012;
		public static final int h5_bt_options1=0x29080016;
		public static final int h5_bt_text=0x29080011;
		public static final int h5_bt_text1=0x29080015;
		public static final int h5_h_divider_intitle=0x29080017;
		public static final int h5_ll_title=0x2908000b;
		public static final int h5_nav_close=0x29080008;
		public static final int h5_nav_options=0x2908000f;
		public static final int h5_nav_options1=0x29080013;
		public static final int h5_rl_title=0x2908000a;
		public static final int h5_rl_title_bar=0x29080004;
		public static final int h5_status_bar_adjust_view=0x29080005;
		public static final int h5_title_bar=0x29080003;
		public static final int h5_title_bar_layout=0x29080006;
		public static final int h5_tv_nav_back=0x29080007;
		public static final int h5_tv_subtitle=0x2908000e;
		public static final int h5_tv_title=0x2908000c;
		public static final int h5_tv_title_img=0x2908000d;
		public static final int h5_v_divider=0x29080009;
		public static final int keyboard_layout=0x29080001;
		public static final int keyboard_view=0x29080002;
		public static final int my_longclickdialog_itemtxt=0x29080000;
	}
	public static final class drawable {
		public static final int default_loading_icon=0x29020000;
		public static final int h5_title_bar_back_btn=0x29020001;
		public static final int h5_title_bar_back_btn_bg_selector=0x29020002;
		public static final int h5_title_bar_back_btn_press=0x29020003;
		public static final int h5_title_bar_back_btn_selector=0x29020004;
		public static final int mpaas_default_title_back=0x29020005;
		public static final int mpaas_default_title_close=0x29020006;
		public static final int mpadapter_btn_keyboard_key=0x29020007;
		public static final int mpadapter_ic_ime_delete=0x29020008;
		public static final int mpadapter_iconfont_enter=0x29020009;
	}
	public static final class dimen {
		public static final int h5_loading_back_button_width=0x29070000;
		public static final int h5_loading_divider_height=0x29070001;
		public static final int h5_loading_divider_width=0x29070002;
		public static final int h5_loading_dot_margin=0x29070003;
		public static final int h5_loading_dot_margin_center=0x29070004;
		public static final int h5_loading_dot_margin_top=0x29070005;
		public static final int h5_loading_dot_margin_top_new=0x29070006;
		public static final int h5_loading_dot_size=0x29070007;
		public static final int h5_loading_icon_margin_top=0x29070008;
		public static final int h5_loading_icon_size=0x29070009;
		public static final int h5_loading_title_height=0x2907000a;
		public static final int h5_loading_title_margin_left=0x2907000b;
		public static final int h5_loading_title_margin_top=0x2907000c;
		public static final int h5_loading_title_margin_top_new=0x2907000d;
		public static final int h5_loading_title_width=0x2907000e;
		public static final int h5_loading_titlebar_height=0x2907000f;
	}
	public static final class color {
		public static final int H5_AU_COLOR_SEARCH_INPUT_HINT=0x29060000;
		public static final int H5_AU_COLOR_SEARCH_INPUT_ICON=0x29060001;
		public static final int h5_web_loading_default_bg=0x29060002;
		public static final int h5_web_loading_dot_dark=0x29060003;
		public static final int h5_web_loading_dot_dark_new=0x29060004;
		public static final int h5_web_loading_dot_light=0x29060005;
		public static final int h5_web_loading_dot_light_new=0x29060006;
		public static final int h5_web_loading_text=0x29060007;
		public static final int mpadapter_UIControlStateHighlighted=0x29060008;
		public static final int mpadapter_black=0x29060009;
		public static final int mpadapter_gray=0x2906000a;
	}
	public static final class attr {
	}
}
