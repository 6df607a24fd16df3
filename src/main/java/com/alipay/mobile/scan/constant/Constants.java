/*
 * Holds the string keys and values that the scan module shares. These cover bundle keys and their
 * values for scan type and UI style, action type names, and pieces of the platform scheme URI.
 * They also cover the bizType names that SchemeGenerator matches, switch and config-table key
 * names, and service data field names. There is no behaviour here, only compile-time constants.
 * Changing a value changes every comparison and every built string that uses it.
 */
package com.alipay.mobile.scan.constant;

public class Constants {


    /**
     * Bundle key for the scan mode; ToolsCaptureActivity puts SCAN_TYPE_MA under it.
     */
    public static final String KEY_SCAN_TYPE = "key_scan_type";

    public static final String KEY_MA_UI_TYPE = "key_ma_ui_type";// 二维码ui样式
    public static final String KEY_MA_NOTICE_TEXT = "key_notice_text";
    public static final String KEY_MA_RAY_CORNER_COLOR = "key_ray_corner_color";

    /**
     * A value for KEY_MA_UI_TYPE. ToolsCaptureActivity writes it first and then overwrites the
     * same key with UI_TYPE_TOOL_QR.
     */
    public final static String UI_TYPE_MAIN = "ui_main";

    public final static String SCAN_TYPE_MA = "scan_type_ma";

    public final static String SCAN_TYPE_MOON = "scan_type_moon";
    
    public final static String SCAN_TYPE_CARD = "scan_type_card";
    
    public static final String BAR_CODE = "barCode";
 // 二维码ui样式
    public final static String UI_TYPE_TOOL_BAR = "ui_tool_bar";
    /**
     * The KEY_MA_UI_TYPE value that the capture activity's fragment actually receives.
     */
    public final static String UI_TYPE_TOOL_QR = "ui_tool_qr";
    public final static String UI_TYPE_TOOL_FACEPAY = "ui_tool_facepay";


    /**
     * Key for an action name; the ACTION_TYPE_ strings below are candidate values for it.
     */
    public static final String ACTION_TYPE = "actionType";
    public static final String ACTION_TYPE_SCAN = "scan";
    public static final String ACTION_TYPE_SCAN_BITMAP = "scanBitmap";
    public static final String ACTION_TYPE_ROUTE = "route";
    public static final String ETAO_RESULT_TYPE = "etaoResultType";
    public static final String ETAO_RESULT_SUBTYPE = "etaoResultSubType";
    //schema url
    public static final String SCHEME_PREFIX = "//platformapi/startapp?";

    public static final String ALIPAY_SCHEME_PREFIX = "alipays:" + SCHEME_PREFIX;

    /**
     * Separator placed between query parameters when SchemeGenerator builds a scheme string.
     */
    public static final String SCHEME_LINKED = "&";

    /**
     * Carries its own equals sign, so SchemeGenerator appends the app id directly after it. This
     * differs from APPID below, which is lowercase and has no equals sign.
     */
    public static final String APPID_UPPER = "appId=";

    /**
     * Same text as CARD_RETURN_CARD_NUMBER, so the two constants name one and the same bundle or
     * map key.
     */
    public static final String TEMP_CARD_NO = "cardNumber";

    public final static String TRAIN = "12306";

    public final static String GOODS = "goods";

    public final static String COMPARE_PRICE = "compareprice";

    public final static String CARD = "card";

    public final static String SCAN_CARD = "scancard";

    public final static String LOTTERY = "lottery";

    public final static String QR_CODE = "qrcode";

    public final static String VERSION = "version";

    public final static String APPID = "appid";

    /**
     * Like APPID_UPPER, this and BIZ_DATA end in an equals sign. In SchemeGenerator the bizType
     * value follows directly, and the URI-encoded bizData is appended after BIZ_DATA.
     */
    public final static String BIZ_TYPE = "bizType=";

    public final static String BIZ_DATA = "bizData=";

    public final static String ACCOUNT = "account";

    public final static String OPERATIONS = "activity";

    public final static String PATH = "path";

    /**
     * Uppercase values, unlike most strings here; exact comparisons against them are
     * case-sensitive.
     */
    public final static String ALWAYS = "ALWAYS";

    public final static String YES_AND_CLEANUP = "YES_AND_CLEANUP";
    
    public final static String NEVER = "NEVER";
    
    public final static String YES = "YES";
    
    /**
     * Same text as METHOD_ALERT, so comparing against either constant gives the same result.
     */
    public final static String ALERT = "alert";

    /**
     * SchemeGenerator compares bizType case-insensitively with WEB_VIEW, METHOD_WEB and
     * METHOD_MSPAY. Any other value, including this one, goes to the native builder.
     */
    public static final String METHOD_NATIVE = "native";

    public static final String METHOD_MSPAY = "mspay";

    public static final String METHOD_ALERT = "alert";

    public static final String METHOD_WEB = "web";

    public static final String METHOD_WEBVIEW = "webview";

    /**
     * Same text as METHOD_WEBVIEW; SchemeGenerator tests bizType against this constant to choose
     * its webview branch.
     */
    public static final String WEB_VIEW = "webview";

    public static final String LOG_BIZ_TYPE = "Scan";

    public static final String BARCODE_CAPTURE_TYPE = "captureCodeType";
    /**
     * Capture-type values are numeric strings, so they must be compared as strings, not parsed as
     * ints.
     */
    public static final String BARCODE_CAPTURE_TYPE_PUBCHARGE = "1";
    public static final String BARCODE_CAPTURE_TYPE_QRCODE = "2"; //二维码
    public static final String BARCODE_CAPTURE_HINT = "captureHint"; //提示文字

    public static final String KEY_SPACE_CODE = "SCAN_BOTTOM_LOGO";

    public static final String GROUP = "CC";

    public static final String APPID_CONTENT = "alipay";

    public static final String SYSTEM_CONTENT = "android";

    public static final String SYSTEM = "system";

    public static final String OWENER = "scan";

    public static final String SWITCH_SCAN_MOON = "scan_code_scan_moon"; //扫月亮灯开关

    public static final String SWITCH_SCAN_MOON_ON = "YES";  //开关开

    public static final String CARD_RETURN_VALID_TIME = "validTime"; //银行卡，有效时间

    public static final String CARD_RETURN_CARD_NUMBER = "cardNumber"; //银行卡，卡号

    public static final String SCHEME_MY_QRCODE = "alipays://platformapi/startapp?appId=20000085";

    /**
     * Field names for service data. SERVICE_CALLBACK's text is callBackUrl, not callback, so
     * lookups must use the constant rather than the field's own name.
     */
    public static final String SERVICE_DATA_TYPE = "dataType";
    public static final String SERVICE_SCAN_TYPE = "scanType";
    public static final String SERVICE_ROUTE_SUPPORT = "routeSupport";
    public static final String SERVICE_ACTION_URL = "actionUrl";
    public static final String SERVICE_ACTION_TEXT = "actionText";
    public static final String SERVICE_SOURCE_ID = "sourceId";
    public static final String SERVICE_TITLE_TEXT = "titleText";
    public static final String SERVICE_VIEW_TEXT = "viewText";
    public static final String SERVICE_CALLBACK = "callBackUrl";
    public static final String SERVICE_EXTRA = "extra";
    
    public static final String SCAN_MAIN_TIP = "scan_tip";
    public static final String BARCODE_EXP = "gologistics";
    
    /****************************************************** 配置表   start ********************************************************/
    public static final String KEY_CONFIG_DATA = "CONFIG_DATA"; // 配置表总 data
    public static final String KEY_CONFIG_TOP_ITEMS = "TOP_ITEMS"; // 顶部 items
    /**
     * Lower camel-case key, unlike the uppercase config-table keys around it; config lookups must
     * match the case exactly.
     */
    public static final String KEY_CONFIG_TOP_ITEM_SHOW_TORCH = "showTorch";  // 顶部items 中是否含有 打开手电筒
    public static final String KEY_CONFIG_TOP_ITEM_SHOW_ALBUM = "showAlbum";  // 顶部items 中是否含有 相册
    public static final String KEY_CONFIG_TOP_ITEM_SHOW_MORE = "showMoreAction";  // 顶部items 中是否含有 更多操作

    public static final String KEY_CONFIG_BOTTOM_TABS = "BOTTOM_TABS"; // 底部 tabs

    public static final String KEY_CONFIG_AR_BIZ_TYPE = "AR_BIZTYPE"; // 底部 tab 类型
    /**
     * Same text as KEY_CONFIG_AR_BIZ_TYPE, so both constants read the same config entry.
     */
    public static final String KEY_CONFIG_TAB_TYPE = "AR_BIZTYPE"; // 底部 tab 类型
    public static final String KEY_CONFIG_TAB_TIPS = "TAB_TIP_IMG"; // 底部 tab 拉起文案
    public static final String KEY_CONFIG_TAB_OBJECT_ID = "TAB_OBJECT_ID"; // 底部 tab objectId
    public static final String KEY_CONFIG_TIP_OBJECT_ID = "tipObjectId";  // 中间tip 用的objectId

    public static final String KEY_CONFIG_MIDDLE_TIPS = "MIDDLE_TIPS";
    public static final String KEY_CONFIG_MIDDLE_BUTTON = "MIDDLE_BUTTON"; // 底部 中间button的按钮
    public static final String KEY_CONFIG_SCAN_CODE_PAGE = "SCAN_CODE_PAGE";
    
    public static final String KEY_CONFIG_SCAN_CHANNEL = "SCAN_CHANNEL";
    public static final String KEY_CONFIG_SHOW_SCAN_ANIMATION = "SHOW_SCAN_ANIMATION"; // 扫描动画开关

    public static final String KEY_SCAN_SHOW_TABS = "showOthers"; // 扫描显示切换tabs

    public static final String SELECTED_TAB = "selectedTab"; // 默认选中tab

    public static final String SCAN_SHORTCUT_SWITCH_OFF = "SCAN_SHORTCUT_SWITCH_OFF";

    public static final String SCAN_CAMERA_ERROR_HELP_LINK_PARAMS =  "SCAN_CAMERA_ERROR_HELP_LINK_PARAMS";
    public static final String SCAN_CAMERA_ERROR_HELP_LINK = "https://support.example/detailSolution.htm?questionId=201602034299&token=TOKEN_PLACEHOLDER&knowledgeType=1"; // 相机打开失败后，跳转的问题反馈
    
    public static final String SCAN_BADGE_VIEW_CONFIG = "SCAN_BADGE_VIEW_CONFIG";//扫码弹窗随机文案

    public static final String SCAN_ROTATION_COMPATIBLE_PARAMS = "scan_rotation_compatible_params";
    
    
    public static final String SCAN_FOCUS_PARAMS = "scan_focus_params";

    
    /****************************************************** 配置表   end ********************************************************/

    /****************************************************** 口碑   start ********************************************************/
    public static final String KOUBEI_LINK_SPM_ID = "a48.b136";


    /***************************************************** 行为资源位  start ****************************************************/
    public static final String PHASE_SCAN_CODE_IND_SCAN_CARD = "PHASE_SCAN_CODE_IND_SCAN_CARD";  //扫描银行卡资源位
    
    /**
     * Flag name kept apart from SCAN_BADGE_VIEW_CONFIG; that key names the config, while this one
     * names the already-shown state.
     */
    public static final String SCAN_HAS_SHOW_BADGE_VIEW = "SCAN_HAS_SHOW_BADGE_VIEW";//扫码浮出，是否已经展示过
    


}
