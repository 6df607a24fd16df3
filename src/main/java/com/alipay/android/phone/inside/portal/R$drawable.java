/*
 * Maps drawable names to fixed int ids, and nothing else. The class has no methods and no state
 * beyond these fields. Each field is a `static final int` compile-time constant, so `javac` copies
 * its value into every class that references it. The values rise by one in declaration order,
 * following the alphabetical order of the names, with a few values skipped. A second sorted run
 * begins after `template_show_info_bg`. No two fields share a value, so callers can compare ids
 * with `==` or use them as `switch` cases.
 */
package com.alipay.android.phone.inside.portal;

/**
 * The class is final and has no methods, so it serves only as a holder for constants. The `$` is
 * an ordinary identifier character, so source code names this top-level class as `R$drawable`.
 * Because every field is inlined where it is used, changing a value here affects only classes
 * compiled after the change. Classes compiled earlier keep the old number until they are rebuilt.
 */
public final class R$drawable {

    /**
     * This is the first and lowest id in the class. The next field is six higher (2130968654, then
     * 2130968660), so no field here holds 2130968655 through 2130968659. Look ids up by constant
     * name and never derive one from a neighbour's value.
     */
    public static final int alipay_aliuser_contact_list_item_selector = 2130968654;
    public static final int alipay_android_logo = 2130968660;
    /**
     * From here each field is exactly one above the previous one, following the alphabetical order
     * of the names. For example, `alipay_arrow_down` is 2130968661, `alipay_arrow_right` is
     * 2130968662 and `alipay_arrow_up` is 2130968663.
     */
    public static final int alipay_arrow_down = 2130968661;
    public static final int alipay_arrow_right = 2130968662;
    public static final int alipay_arrow_up = 2130968663;
    public static final int alipay_baoxian_close = 2130968664;
    public static final int alipay_baoxian_open = 2130968665;
    public static final int alipay_bg_input_focus = 2130968666;
    public static final int alipay_bg_input_unfocus = 2130968667;
    public static final int alipay_bg_white_corner = 2130968668;
    public static final int alipay_black_point_in_pwdview = 2130968669;
    public static final int alipay_blue_button_text_color = 2130968670;
    /**
     * Each button background has a plain id and a `_press` id one apart: main is 2130968671 and
     * main_press is 2130968672. This class derives neither from the other, so code that wants the
     * pressed form must reference the second constant itself.
     */
    public static final int alipay_btn_main_background = 2130968671;
    public static final int alipay_btn_main_press_background = 2130968672;
    public static final int alipay_btn_sub_background = 2130968673;
    public static final int alipay_btn_sub_press_background = 2130968674;
    public static final int alipay_btn_sub_tip_background = 2130968675;
    /**
     * The four checkbox names hold the consecutive ids 2130968676 to 2130968679.
     * `alipay_checkbox_style` is its own id, separate from the three state ids, and nothing in
     * this class links them to one another.
     */
    public static final int alipay_checkbox_disable = 2130968676;
    public static final int alipay_checkbox_normal_new = 2130968677;
    public static final int alipay_checkbox_press = 2130968678;
    public static final int alipay_checkbox_style = 2130968679;
    public static final int alipay_dialog_btn_press_radius_shape = 2130968680;
    public static final int alipay_dialog_progress_bg = 2130968681;
    public static final int alipay_drawable_reg_read_progress = 2130968682;
    /**
     * A digit suffix is only part of the name. `alipay_eye_1` is 2130968683 and `alipay_eye_2` is
     * 2130968684 because of sort order, not because of the digit.
     */
    public static final int alipay_eye_1 = 2130968683;
    public static final int alipay_eye_2 = 2130968684;
    public static final int alipay_flow_network_signals = 2130968685;
    public static final int alipay_flow_tip_text_selector = 2130968686;
    public static final int alipay_head = 2130968687;
    public static final int alipay_icon = 2130968688;
    public static final int alipay_icon_result_ok = 2130968689;
    /**
     * The account-uniformity and login-expire groups each hold four ids in the same order:
     * `button_bg`, `button_text`, `dialog_bg`, `pressed_bg`. Matching members therefore sit four
     * apart; for example, the two `button_bg` ids are 2130968690 and 2130968694.
     */
    public static final int alipay_ins_account_uniformity_button_bg = 2130968690;
    public static final int alipay_ins_account_uniformity_button_text = 2130968691;
    public static final int alipay_ins_account_uniformity_dialog_bg = 2130968692;
    public static final int alipay_ins_account_uniformity_pressed_bg = 2130968693;
    public static final int alipay_ins_login_expire_button_bg = 2130968694;
    public static final int alipay_ins_login_expire_button_text = 2130968695;
    public static final int alipay_ins_login_expire_dialog_bg = 2130968696;
    public static final int alipay_ins_login_expire_pressed_bg = 2130968697;
    public static final int alipay_list_dialog_is_selected = 2130968698;
    public static final int alipay_list_dialog_item_bg_selector = 2130968699;
    public static final int alipay_list_dialog_item_bottom_bg_selector = 2130968700;
    public static final int alipay_logo = 2130968701;
    public static final int alipay_main_button = 2130968702;
    public static final int alipay_main_button_textcolor = 2130968703;
    public static final int alipay_menu_arrow_normal = 2130968704;
    public static final int alipay_menu_arrow_press = 2130968705;
    /**
     * The `alipay_msp_` run starts here at 2130968706 and continues without a gap through
     * `alipay_msp_webbank` at 2130968818. Inserting a name into this run would shift every later
     * value if the ids were regenerated in sorted order.
     */
    public static final int alipay_msp_aa = 2130968706;
    public static final int alipay_msp_add_card = 2130968707;
    public static final int alipay_msp_arrow = 2130968708;
    public static final int alipay_msp_arrow_left = 2130968709;
    public static final int alipay_msp_arrow_right = 2130968710;
    public static final int alipay_msp_auth_bg = 2130968711;
    public static final int alipay_msp_back = 2130968712;
    public static final int alipay_msp_back_close = 2130968713;
    public static final int alipay_msp_back_down = 2130968714;
    public static final int alipay_msp_back_layout = 2130968715;
    public static final int alipay_msp_back_normal = 2130968716;
    public static final int alipay_msp_balance_logo = 2130968717;
    public static final int alipay_msp_bank_logo = 2130968718;
    public static final int alipay_msp_black_point = 2130968719;
    public static final int alipay_msp_busy = 2130968720;
    public static final int alipay_msp_check = 2130968721;
    public static final int alipay_msp_check_disable = 2130968722;
    public static final int alipay_msp_checked = 2130968723;
    public static final int alipay_msp_close = 2130968724;
    public static final int alipay_msp_close_down = 2130968725;
    public static final int alipay_msp_close_normal = 2130968726;
    public static final int alipay_msp_comment = 2130968727;
    public static final int alipay_msp_cvv = 2130968728;
    public static final int alipay_msp_diagonal_line = 2130968729;
    public static final int alipay_msp_discount_bg = 2130968730;
    public static final int alipay_msp_drag_down = 2130968731;
    public static final int alipay_msp_drag_down_disabled = 2130968732;
    public static final int alipay_msp_drag_up = 2130968733;
    public static final int alipay_msp_drag_up_disabled = 2130968734;
    public static final int alipay_msp_exit = 2130968735;
    public static final int alipay_msp_fail = 2130968736;
    public static final int alipay_msp_fail_large = 2130968737;
    public static final int alipay_msp_fan = 2130968738;
    public static final int alipay_msp_finger = 2130968739;
    public static final int alipay_msp_flybird_bg = 2130968740;
    public static final int alipay_msp_fpauthlogo = 2130968741;
    public static final int alipay_msp_free = 2130968742;
    public static final int alipay_msp_gnhk_logo = 2130968743;
    public static final int alipay_msp_gou = 2130968744;
    public static final int alipay_msp_help = 2130968745;
    public static final int alipay_msp_help_white = 2130968746;
    public static final int alipay_msp_honeypay_logo = 2130968747;
    public static final int alipay_msp_hui = 2130968748;
    public static final int alipay_msp_i_logo = 2130968749;
    public static final int alipay_msp_icon_camera = 2130968750;
    /**
     * The `indicatior` pair and the `indicator_white` pair hold four separate ids, 2130968751 to
     * 2130968754. The two spellings are distinct identifiers, and neither one resolves to the
     * other's values.
     */
    public static final int alipay_msp_indicatior = 2130968751;
    public static final int alipay_msp_indicatior_loading = 2130968752;
    public static final int alipay_msp_indicator_white = 2130968753;
    public static final int alipay_msp_indicator_white_loading = 2130968754;
    public static final int alipay_msp_info = 2130968755;
    public static final int alipay_msp_info_gray = 2130968756;
    public static final int alipay_msp_info_orange = 2130968757;
    public static final int alipay_msp_intermediate_dark = 2130968758;
    public static final int alipay_msp_intermediate_light = 2130968759;
    public static final int alipay_msp_item = 2130968760;
    public static final int alipay_msp_key_info = 2130968761;
    public static final int alipay_msp_loan_logo = 2130968762;
    public static final int alipay_msp_logo = 2130968763;
    public static final int alipay_msp_logo_login = 2130968764;
    public static final int alipay_msp_mini_finger = 2130968765;
    public static final int alipay_msp_mini_three_point = 2130968766;
    public static final int alipay_msp_moneyfund_logo = 2130968767;
    public static final int alipay_msp_nopwd = 2130968768;
    public static final int alipay_msp_op_success = 2130968769;
    public static final int alipay_msp_op_success_dark = 2130968770;
    public static final int alipay_msp_op_success_light = 2130968771;
    public static final int alipay_msp_pay_success_dark = 2130968772;
    public static final int alipay_msp_pay_success_light = 2130968773;
    public static final int alipay_msp_pcredit = 2130968774;
    public static final int alipay_msp_pcredit_logo = 2130968775;
    public static final int alipay_msp_phone_info = 2130968776;
    public static final int alipay_msp_rec_default = 2130968777;
    public static final int alipay_msp_recommend = 2130968778;
    public static final int alipay_msp_refresh = 2130968779;
    public static final int alipay_msp_rmb = 2130968780;
    public static final int alipay_msp_share = 2130968781;
    public static final int alipay_msp_sla = 2130968782;
    public static final int alipay_msp_sla11 = 2130968783;
    public static final int alipay_msp_success = 2130968784;
    /**
     * Numbered frames are ordered as strings, not as numbers. `alipay_msp_success1` is 2130968785,
     * `success10` is 2130968786 and `success2` is 2130968796. Code that steps through this series
     * must list the constants by name, because adding 1 to `success1` lands on `success10`, not
     * `success2`.
     */
    public static final int alipay_msp_success1 = 2130968785;
    public static final int alipay_msp_success10 = 2130968786;
    public static final int alipay_msp_success11 = 2130968787;
    public static final int alipay_msp_success12 = 2130968788;
    public static final int alipay_msp_success13 = 2130968789;
    public static final int alipay_msp_success14 = 2130968790;
    public static final int alipay_msp_success15 = 2130968791;
    public static final int alipay_msp_success16 = 2130968792;
    public static final int alipay_msp_success17 = 2130968793;
    public static final int alipay_msp_success18 = 2130968794;
    public static final int alipay_msp_success19 = 2130968795;
    public static final int alipay_msp_success2 = 2130968796;
    public static final int alipay_msp_success20 = 2130968797;
    public static final int alipay_msp_success21 = 2130968798;
    public static final int alipay_msp_success3 = 2130968799;
    public static final int alipay_msp_success4 = 2130968800;
    public static final int alipay_msp_success5 = 2130968801;
    public static final int alipay_msp_success6 = 2130968802;
    public static final int alipay_msp_success7 = 2130968803;
    public static final int alipay_msp_success8 = 2130968804;
    public static final int alipay_msp_success9 = 2130968805;
    /**
     * String order applies here too: `alipay_msp_success_blue` is 2130968806, then
     * `success_blue10` through `13` take 2130968807 to 2130968810, and `success_blue7` only
     * follows at 2130968811. An ordered sequence of these frames must be written out by name.
     */
    public static final int alipay_msp_success_blue = 2130968806;
    public static final int alipay_msp_success_blue10 = 2130968807;
    public static final int alipay_msp_success_blue11 = 2130968808;
    public static final int alipay_msp_success_blue12 = 2130968809;
    public static final int alipay_msp_success_blue13 = 2130968810;
    public static final int alipay_msp_success_blue7 = 2130968811;
    public static final int alipay_msp_success_blue8 = 2130968812;
    public static final int alipay_msp_success_blue9 = 2130968813;
    /**
     * The off and on ids are adjacent (2130968814, 2130968815) only because "off" sorts before
     * "on". Code that toggles between them has to name both constants, since nothing here pairs
     * them.
     */
    public static final int alipay_msp_switch_off = 2130968814;
    public static final int alipay_msp_switch_on = 2130968815;
    public static final int alipay_msp_user = 2130968816;
    public static final int alipay_msp_validate = 2130968817;
    public static final int alipay_msp_webbank = 2130968818;
    public static final int alipay_notice_dialog_btn_selector = 2130968819;
    public static final int alipay_pullrefresh_progress = 2130968820;
    public static final int alipay_pwd_input_bg = 2130968821;
    public static final int alipay_register_input_background = 2130968822;
    public static final int alipay_selector_titlebar_close = 2130968823;
    public static final int alipay_shape_box_hightlight = 2130968824;
    public static final int alipay_shape_box_normal = 2130968825;
    public static final int alipay_shape_list_dialog_scroll = 2130968826;
    public static final int alipay_shape_round_rect = 2130968827;
    public static final int alipay_simple_toast_bg = 2130968828;
    public static final int alipay_simple_toast_ok = 2130968829;
    /**
     * Each position has a plain id and a `_dark` id at adjacent values; for example, left is
     * 2130968830 and left_dark is 2130968831. The `midle` names must be referenced exactly as
     * spelled, because Java resolves them by identifier.
     */
    public static final int alipay_six_no_bg_left = 2130968830;
    public static final int alipay_six_no_bg_left_dark = 2130968831;
    public static final int alipay_six_no_bg_midle = 2130968832;
    public static final int alipay_six_no_bg_midle_dark = 2130968833;
    public static final int alipay_six_no_bg_right = 2130968834;
    public static final int alipay_six_no_bg_right_dark = 2130968835;
    public static final int alipay_sub_button_sub = 2130968836;
    public static final int alipay_sub_button_textcolor = 2130968837;
    public static final int alipay_tag = 2130968838;
    /**
     * The three `year_month_picker` ids run button 2130968839, down 2130968840, up 2130968841.
     * This is alphabetical order, not the order in which the parts appear on screen.
     */
    public static final int alipay_template_year_month_picker_button = 2130968839;
    public static final int alipay_template_year_month_picker_down = 2130968840;
    public static final int alipay_template_year_month_picker_up = 2130968841;
    public static final int alipay_text_color_selector = 2130968842;
    /**
     * The back-button names come as a base, a `_press` and a `_selector` id. The white variants
     * sort after them, so `alipay_title_bar_back_btn` is 2130968843 and
     * `alipay_title_bar_back_btn_white` is 2130968846. Their offsets are uneven, so none can be
     * computed from another.
     */
    public static final int alipay_title_bar_back_btn = 2130968843;
    public static final int alipay_title_bar_back_btn_press = 2130968844;
    public static final int alipay_title_bar_back_btn_selector = 2130968845;
    public static final int alipay_title_bar_back_btn_white = 2130968846;
    public static final int alipay_title_bar_back_btn_white_selector = 2130968847;
    public static final int alipay_title_bar_back_press_white = 2130968848;
    public static final int alipay_title_bar_btn_bg_selector = 2130968849;
    public static final int alipay_title_bar_close_btn = 2130968850;
    public static final int alipay_title_bar_close_btn_press = 2130968851;
    public static final int alipay_title_bar_close_btn_selector = 2130968852;
    public static final int alipay_title_bar_menu_icon_selector = 2130968853;
    public static final int alipay_title_bar_title_selector = 2130968854;
    /**
     * `alipay_title_progree_bar` (2130968855) and `alipay_title_progress_bar` (2130968857) are
     * separate fields with different ids. They differ by one letter, so a reference to either one
     * compiles and yields that field's own value.
     */
    public static final int alipay_title_progree_bar = 2130968855;
    public static final int alipay_title_progree_bar_bg = 2130968856;
    public static final int alipay_title_progress_bar = 2130968857;
    public static final int alipay_titlebar_bg = 2130968858;
    public static final int alipay_titlebar_close_normal = 2130968859;
    public static final int alipay_titlebar_close_pressed = 2130968860;
    public static final int alipay_white_corner_bg = 2130968861;
    public static final int alipay_white_corner_bottom_bg = 2130968862;
    public static final int alipay_wifi = 2130968863;
    /**
     * Names without the `alipay_` prefix begin here. The ids follow one sorted list, so the value
     * keeps climbing across the prefix change, from 2130968863 to 2130968864, instead of
     * restarting.
     */
    public static final int aliuser_input_delete = 2130968864;
    public static final int blue_button = 2130968865;
    public static final int check = 2130968866;
    public static final int check_disable = 2130968867;
    public static final int check_selected = 2130968868;
    public static final int flybird_dialog_bg = 2130968869;
    public static final int flybird_dialog_button_bg = 2130968870;
    public static final int flybird_dialog_button_normal = 2130968871;
    public static final int flybird_dialog_button_pressed = 2130968872;
    public static final int flybird_hdpay_btn_txt = 2130968873;
    public static final int gou = 2130968874;
    public static final int hui = 2130968875;
    /**
     * The value skips 2130968876: `hui` is 2130968875 and `input_clean_icon` is 2130968877. No
     * field in this class holds the id between them, which is one more reason not to step from one
     * id to the next by adding 1.
     */
    public static final int input_clean_icon = 2130968877;
    public static final int keyboard_item_bg = 2130968878;
    public static final int keyboard_item_bg_down = 2130968879;
    public static final int keyboard_key_123_bg = 2130968880;
    public static final int keyboard_key_bg = 2130968881;
    public static final int keyboard_key_bg_down = 2130968882;
    /**
     * The `keyboard_key_bg` family holds four consecutive ids: base 2130968881, `_down`
     * 2130968882, `_normal` 2130968883, `_pressed` 2130968884. Because `_down` and `_pressed` are
     * separate constants, code must pick the one it means.
     */
    public static final int keyboard_key_bg_normal = 2130968883;
    public static final int keyboard_key_bg_pressed = 2130968884;
    public static final int keyboard_key_delete = 2130968885;
    public static final int keyboard_key_delete_bg = 2130968886;
    public static final int keyboard_key_delete_down = 2130968887;
    public static final int keyboard_key_item_bg_press = 2130968888;
    public static final int keyboard_key_num_bg = 2130968889;
    public static final int keyboard_key_num_bg_normal = 2130968890;
    public static final int keyboard_key_num_bg_pressed = 2130968891;
    public static final int keyboard_key_ok_bg = 2130968892;
    public static final int keyboard_key_ok_bg_normal = 2130968893;
    public static final int keyboard_key_ok_bg_pressed = 2130968894;
    public static final int keyboard_key_shift_down = 2130968895;
    public static final int keyboard_key_shift_up = 2130968896;
    public static final int keyboard_keyback = 2130968897;
    public static final int keyboard_safe_icon = 2130968898;
    public static final int keyboard_shape = 2130968899;
    public static final int keyboard_space = 2130968900;
    public static final int keyboard_space_down = 2130968901;
    public static final int keyboard_space_src = 2130968902;
    public static final int keyborad_show = 2130968903;
    public static final int mini_arrow = 2130968904;
    public static final int mini_back = 2130968905;
    public static final int mini_back_bg = 2130968906;
    public static final int mini_back_normal = 2130968907;
    public static final int mini_bg = 2130968908;
    public static final int mini_bg_gray = 2130968909;
    public static final int mini_bg_white = 2130968910;
    public static final int mini_bindcard = 2130968911;
    public static final int mini_black_back = 2130968912;
    public static final int mini_black_point = 2130968913;
    public static final int mini_block_item = 2130968914;
    /**
     * The `mini_block_item_normal` variants (2130968915 to 2130968917) sort between
     * `mini_block_item` (2130968914) and `mini_block_item_press` (2130968918). So the base and
     * press ids of `mini_block_item` are four apart, not one.
     */
    public static final int mini_block_item_normal = 2130968915;
    public static final int mini_block_item_normal_bg = 2130968916;
    public static final int mini_block_item_normal_press = 2130968917;
    public static final int mini_block_item_press = 2130968918;
    public static final int mini_block_item_single_bg = 2130968919;
    public static final int mini_block_item_top = 2130968920;
    public static final int mini_block_not_margin_bottom = 2130968921;
    public static final int mini_block_not_margin_bottom_press = 2130968922;
    public static final int mini_block_not_margin_middle = 2130968923;
    public static final int mini_block_not_margin_middle_press = 2130968924;
    public static final int mini_block_not_margin_top_press = 2130968925;
    public static final int mini_block_single_item = 2130968926;
    public static final int mini_bluetooth_signal_high = 2130968927;
    public static final int mini_bluetooth_signal_low = 2130968928;
    public static final int mini_bluetooth_signal_middle = 2130968929;
    public static final int mini_bracelet = 2130968930;
    /**
     * The cancel and confirm button groups both begin with `_bg`, `_bg_selector`, `_hover`, so
     * matching members sit three apart: `mini_btn_cancel_bg` is 2130968931 and
     * `mini_btn_confirm_bg` is 2130968934. Confirm also has a fourth id, `text_color_selector`, at
     * 2130968937.
     */
    public static final int mini_btn_cancel_bg = 2130968931;
    public static final int mini_btn_cancel_bg_selector = 2130968932;
    public static final int mini_btn_cancel_hover = 2130968933;
    public static final int mini_btn_confirm_bg = 2130968934;
    public static final int mini_btn_confirm_bg_selector = 2130968935;
    public static final int mini_btn_confirm_hover = 2130968936;
    public static final int mini_btn_confirm_text_color_selector = 2130968937;
    public static final int mini_btn_disable = 2130968938;
    public static final int mini_btn_normal = 2130968939;
    public static final int mini_btn_push = 2130968940;
    public static final int mini_btn_switch = 2130968941;
    public static final int mini_btn_text_color_selector = 2130968942;
    public static final int mini_card_title_bg = 2130968943;
    public static final int mini_channel_gou = 2130968944;
    public static final int mini_check_channal = 2130968945;
    public static final int mini_default_back = 2130968946;
    public static final int mini_default_head = 2130968947;
    public static final int mini_footer_line = 2130968948;
    public static final int mini_fullscreen_switch_normal = 2130968949;
    public static final int mini_fullscreen_switch_press = 2130968950;
    public static final int mini_fullscreen_switch_selector = 2130968951;
    public static final int mini_header_line = 2130968952;
    public static final int mini_help_icon = 2130968953;
    public static final int mini_icon_clean = 2130968954;
    public static final int mini_icon_fail = 2130968955;
    public static final int mini_icon_ok = 2130968956;
    public static final int mini_icon_sure = 2130968957;
    public static final int mini_index_list_label_bg = 2130968958;
    public static final int mini_input_bg = 2130968959;
    public static final int mini_input_bg_corner = 2130968960;
    public static final int mini_input_delete = 2130968961;
    public static final int mini_insurance = 2130968962;
    public static final int mini_list_bottom_mask = 2130968963;
    public static final int mini_list_coner_bg = 2130968964;
    public static final int mini_logo = 2130968965;
    public static final int mini_pwd_tips = 2130968966;
    public static final int mini_setpwd_logo = 2130968967;
    public static final int mini_setting_split = 2130968968;
    /**
     * The ids here run center 2130968969, left 2130968970, right 2130968971, in string order
     * rather than left-to-right position. Code that lays out the three parts must map each
     * position to its constant explicitly.
     */
    public static final int mini_simple_pwd_center = 2130968969;
    public static final int mini_simple_pwd_left = 2130968970;
    public static final int mini_simple_pwd_right = 2130968971;
    public static final int mini_small_close = 2130968972;
    public static final int mini_small_logo = 2130968973;
    public static final int mini_table_off = 2130968974;
    public static final int mini_table_on = 2130968975;
    public static final int mini_ui_input_bg = 2130968976;
    public static final int mini_ui_switch = 2130968977;
    public static final int mini_uncheck_channal = 2130968978;
    public static final int mini_vertical_line = 2130968979;
    public static final int mini_webview_close_text_selector = 2130968980;
    public static final int mini_widget_toast_bg = 2130968981;
    public static final int msp_input_delete = 2130968982;
    /**
     * Each `table_square` position comes as a base id, a `_press` id and a `_selector` id at three
     * consecutive values. For example, `table_square_bottom` is 2130968983, its `_press` is
     * 2130968984 and its `_selector` is 2130968985. This class holds no link between them beyond
     * the names.
     */
    public static final int table_square_bottom = 2130968983;
    public static final int table_square_bottom_press = 2130968984;
    public static final int table_square_bottom_selector = 2130968985;
    public static final int table_square_middle = 2130968986;
    public static final int table_square_middle_press = 2130968987;
    public static final int table_square_middle_selector = 2130968988;
    public static final int table_square_normal = 2130968989;
    public static final int table_square_normal_press = 2130968990;
    public static final int table_square_normal_selector = 2130968991;
    public static final int table_square_top = 2130968992;
    public static final int table_square_top_press = 2130968993;
    public static final int table_square_top_selector = 2130968994;
    /**
     * `template_show_info_bg` at 2130968997 closes the first sorted run. The `template_` names
     * continue the climb after the `table_square_` group.
     */
    public static final int template_channel_item_selector = 2130968995;
    public static final int template_clean_icon = 2130968996;
    public static final int template_show_info_bg = 2130968997;
    /**
     * Here the ids jump from 2130968997 to 2130969000, skipping two values, and the names restart
     * alphabetical order at `alipay_`. This second run rises by one per field through
     * `mini_win_background_draw`. A new field in either run needs a value unused by every other
     * field, because a `switch` over these constants fails to compile on a duplicate case.
     */
    public static final int alipay_template_channel_bg = 2130969000;
    /**
     * The name ends in `_color`, but the field is still just an int in this drawable holder. Its
     * value, 2130969001, follows the same one-per-field step as its neighbours in this run.
     */
    public static final int flybird_back_layout_color = 2130969001;
    public static final int mini_hdpay_btn_press = 2130969002;
    public static final int mini_hdpay_dialog_bg = 2130969003;
    public static final int mini_keyboard_bg = 2130969004;
    public static final int mini_list_devider = 2130969005;
    public static final int mini_page_bg_color = 2130969006;
    public static final int mini_web_back_text_default = 2130969007;
    public static final int mini_web_back_text_press = 2130969008;
    /**
     * This is the highest id in the class, 2130969009. Every value from 2130968654 up to here
     * belongs to at most one field, so an id compared with `==` identifies a single constant.
     */
    public static final int mini_win_background_draw = 2130969009;
}
