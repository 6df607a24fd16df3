package com.syrifen.trackerlib;

public final class R {
	public static final class attr {
		public static final int font = 0x24010024;
		public static final int fontProviderAuthority = 0x2401001d;
		public static final int fontProviderCerts = 0x24010020;
		public static final int fontProviderFetchStrategy = 0x24010021;
		public static final int fontProviderFetchTimeout = 0x24010022;
		public static final int fontProviderPackage = 0x2401001e;
		public static final int fontProviderQuery = 0x2401001f;
		public static final int fontStyle = 0x24010023;
		public static final int fontWeight = 0x24010025;
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 0x240d0000;
	}
	public static final class color {
		public static final int notification_action_color_filter = 0x240a001f;
		public static final int notification_icon_bg_color = 0x240a0025;
		public static final int ripple_material_light = 0x240a0026;
		public static final int secondary_text_default_material_light = 0x240a0027;
	}
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 0x240b0013;
		public static final int compat_button_inset_vertical_material = 0x240b0014;
		public static final int compat_button_padding_horizontal_material = 0x240b0015;
		public static final int compat_button_padding_vertical_material = 0x240b0016;
		public static final int compat_control_corner_material = 0x240b0017;
		public static final int notification_action_icon_size = 0x240b0032;
		public static final int notification_action_text_size = 0x240b0033;
		public static final int notification_big_circle_margin = 0x240b0035;
		public static final int notification_content_margin_start = 0x240b000a;
		public static final int notification_large_icon_height = 0x240b0036;
		public static final int notification_large_icon_width = 0x240b0037;
		public static final int notification_main_column_padding_top = 0x240b000b;
		public static final int notification_media_narrow_margin = 0x240b000c;
		public static final int notification_right_icon_size = 0x240b0038;
		public static final int notification_right_side_padding_top = 0x240b0009;
		public static final int notification_small_icon_background_padding = 0x240b0039;
		public static final int notification_small_icon_size_as_large = 0x240b003a;
		public static final int notification_subtext_size = 0x240b003b;
		public static final int notification_top_pad = 0x240b003c;
		public static final int notification_top_pad_large_text = 0x240b003d;
	}
	public static final class drawable {
		public static final int notification_action_background = 0x24020065;
		public static final int notification_bg = 0x24020066;
		public static final int notification_bg_low = 0x24020067;
		public static final int notification_bg_low_normal = 0x24020068;
		public static final int notification_bg_low_pressed = 0x24020069;
		public static final int notification_bg_normal = 0x2402006a;
		public static final int notification_bg_normal_pressed = 0x2402006b;
		public static final int notification_icon_background = 0x2402006c;
		public static final int notification_template_icon_bg = 0x24020092;
		public static final int notification_template_icon_low_bg = 0x24020093;
		public static final int notification_tile_bg = 0x2402006d;
		public static final int notify_panel_notification_icon_bg = 0x2402006e;
	}
	public static final class id {
		public static final int action_container = 0x240f017d;
		public static final int action_divider = 0x240f0189;
		public static final int action_image = 0x240f017e;
		public static final int action_text = 0x240f017f;
		public static final int actions = 0x240f018a;
		public static final int async = 0x240f001b;
		public static final int blocking = 0x240f001c;
		public static final int chronometer = 0x240f0186;
		public static final int forever = 0x240f001d;
		public static final int icon = 0x240f0181;
		public static final int icon_group = 0x240f018b;
		public static final int image = 0x240f0156;
		public static final int info = 0x240f0187;
		public static final int italic = 0x240f001e;
		public static final int line1 = 0x240f0007;
		public static final int line3 = 0x240f0008;
		public static final int message = 0x240f00fc;
		public static final int normal = 0x240f001f;
		public static final int notification_background = 0x240f0180;
		public static final int notification_main_column = 0x240f0183;
		public static final int notification_main_column_container = 0x240f0182;
		public static final int right_icon = 0x240f0188;
		public static final int right_side = 0x240f0184;
		public static final int text = 0x240f000c;
		public static final int text2 = 0x240f000d;
		public static final int time = 0x240f0185;
		public static final int title = 0x240f000e;
	}
	public static final class integer {
		public static final int status_bar_notification_info_maxnum = 0x24100007;
	}
	public static final class layout {
		public static final int notification_action = 0x24040055;
		public static final int notification_action_tombstone = 0x24040056;
		public static final int notification_template_custom_big = 0x24040057;
		public static final int notification_template_icon_group = 0x24040058;
		public static final int notification_template_part_chronometer = 0x24040059;
		public static final int notification_template_part_time = 0x2404005a;
	}
	public static final class string {
		public static final int app_name = 0x24090031;
		public static final int status_bar_notification_info_overflow = 0x24090000;
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 0x240c0008;
		public static final int TextAppearance_Compat_Notification_Info = 0x240c0009;
		public static final int TextAppearance_Compat_Notification_Line2 = 0x240c000e;
		public static final int TextAppearance_Compat_Notification_Time = 0x240c000a;
		public static final int TextAppearance_Compat_Notification_Title = 0x240c000b;
		public static final int Widget_Compat_NotificationActionContainer = 0x240c000c;
		public static final int Widget_Compat_NotificationActionText = 0x240c000d;
	}
	public static final class styleable {
		public static final int[] FontFamily = { 0x2401001d, 0x2401001e, 0x2401001f, 0x24010020, 0x24010021, 0x24010022 };
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 3;
		public static final int FontFamily_fontProviderFetchStrategy = 4;
		public static final int FontFamily_fontProviderFetchTimeout = 5;
		public static final int FontFamily_fontProviderPackage = 1;
		public static final int FontFamily_fontProviderQuery = 2;
		public static final int[] FontFamilyFont = { 0x24010023, 0x24010024, 0x24010025 };
		public static final int FontFamilyFont_font = 1;
		public static final int FontFamilyFont_fontStyle = 0;
		public static final int FontFamilyFont_fontWeight = 2;
	}
}
