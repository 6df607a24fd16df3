package com.syrifen.cloudcard.api;

public final class R {
   public static final class attr {
     /**  Specify a font to use. The system will find the most matching font in the family. This mean if you specified font is bold, the system will use the bold font in the family, and it it's not available, the system will find the most matching font. If this attribute is not defined, the system will use the first font in the list by default. 
    <p>May be a string or reference.
*     <p>This may also be a reference to a resource (in the form
     *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
     *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
     * containing a value of this type.
*     <p>This corresponds to the global attribute
     *resource symbol <code>font</code>.
     */
        public static final int font = 604045348;
    /**  The authority of the Font Provider to be used for the request. 
    <p>May be a string or reference.
*     <p>This may also be a reference to a resource (in the form
     *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
     *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
     * containing a value of this type.
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontProviderAuthority</code>.
     */
        public static final int fontProviderAuthority = 604045341;
    /**  The list of fallback fonts that could be added to the request for downloadable fonts. 
    <p>May be a string or reference.
*     <p>This may also be a reference to a resource (in the form
     *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
     *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
     * containing a value of this type.
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontProviderCerts</code>.
     */
        public static final int fontProviderCerts = 604045344;
    /**  The strategy used in the Font Provider. By default, it's the font fetch operation is performed synchronously. 
    <p>May be a string or reference.
*     <p>This may also be a reference to a resource (in the form
     *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
     *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
     * containing a value of this type.
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontProviderFetchStrategy</code>.
     */
        public static final int fontProviderFetchStrategy = 604045345;
    /**  The timeout in ms for the font fetching request. Default is 5000MS. This attribute only has effect if "fontProviderFetchStrategy" is "async". 
    <p>May be a string or reference.
*     <p>This may also be a reference to a resource (in the form
     *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
     *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
     * containing a value of this type.
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontProviderFetchTimeout</code>.
     */
        public static final int fontProviderFetchTimeout = 604045346;
    /**  The package of the Font Provider to be used for the request. 
    <p>May be a string or reference.
*     <p>This may also be a reference to a resource (in the form
     *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
     *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
     * containing a value of this type.
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontProviderPackage</code>.
     */
        public static final int fontProviderPackage = 604045342;
    /**  The sets of query to find a certain font in the provider. Note that the order of query might matter depending on the implementation of the font provider. 
    <p>May be a string or reference.
*     <p>This may also be a reference to a resource (in the form
     *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
     *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
     * containing a value of this type.
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontProviderQuery</code>.
     */
        public static final int fontProviderQuery = 604045343;
    /**  The style (i.e. italic, oblique and normal) of the requested font. 
    <p>May be a integer value, such as "<code>0</code>".
     
    <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>normal</code></td><td>0</td><td></td></tr>
<tr><td><code>italic</code></td><td>1</td><td></td></tr>
</table>
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontStyle</code>.
     */
        public static final int fontStyle = 604045347;
    /**  The weight of the requested font. Default value is 400. 
    <p>May be a integer value, such as "<code>100</code>".
     
*     <p>This corresponds to the global attribute
     *resource symbol <code>fontWeight</code>.
     */
        public static final int fontWeight = 604045349;
  }
  public static final class bool {
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>abc_action_bar_embed_tabs</code>.
     */
        public static final int abc_action_bar_embed_tabs = 604831744;
  }
  public static final class color {
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>notification_action_color_filter</code>.
     */
        public static final int notification_action_color_filter = 604635167;
     /**  The color of the notification icon background. 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_icon_bg_color</code>.
     */
        public static final int notification_icon_bg_color = 604635173;
     /**  The color of ripples on unbounded views for pre-L devices 
<p>This corresponds to the global attribute
     *resource symbol <code>ripple_material_light</code>.
     */
        public static final int ripple_material_light = 604635174;
     /**  The color of secondary text 
<p>This corresponds to the global attribute
     *resource symbol <code>secondary_text_default_material_light</code>.
     */
        public static final int secondary_text_default_material_light = 604635175;
  }
  public static final class dimen {
     /**  Horizontal padding for buttons with inset 
<p>This corresponds to the global attribute
     *resource symbol <code>compat_button_inset_horizontal_material</code>.
     */
        public static final int compat_button_inset_horizontal_material = 604700691;
     /**  Vertical padding for buttons with inset 
<p>This corresponds to the global attribute
     *resource symbol <code>compat_button_inset_vertical_material</code>.
     */
        public static final int compat_button_inset_vertical_material = 604700692;
     /**  Horizontal padding for buttons 
<p>This corresponds to the global attribute
     *resource symbol <code>compat_button_padding_horizontal_material</code>.
     */
        public static final int compat_button_padding_horizontal_material = 604700693;
     /**  Vertical padding for buttons 
<p>This corresponds to the global attribute
     *resource symbol <code>compat_button_padding_vertical_material</code>.
     */
        public static final int compat_button_padding_vertical_material = 604700694;
     /**  Default size for AppCompat elements corner radius 
<p>This corresponds to the global attribute
     *resource symbol <code>compat_control_corner_material</code>.
     */
        public static final int compat_control_corner_material = 604700695;
     /**  Size of the actions in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_action_icon_size</code>.
     */
        public static final int notification_action_icon_size = 604700726;
     /**  Text size of actions in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_action_text_size</code>.
     */
        public static final int notification_action_text_size = 604700727;
     /**  Size of the gap around a large icon in a big notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_big_circle_margin</code>.
     */
        public static final int notification_big_circle_margin = 604700729;
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>notification_content_margin_start</code>.
     */
        public static final int notification_content_margin_start = 604700682;
     /**  Height of the large icon in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_large_icon_height</code>.
     */
        public static final int notification_large_icon_height = 604700730;
     /**  Width of the large icon in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_large_icon_width</code>.
     */
        public static final int notification_large_icon_width = 604700731;
     /**  Top padding of the main column in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_main_column_padding_top</code>.
     */
        public static final int notification_main_column_padding_top = 604700683;
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>notification_media_narrow_margin</code>.
     */
        public static final int notification_media_narrow_margin = 604700684;
     /**  Width of a right side image in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_right_icon_size</code>.
     */
        public static final int notification_right_icon_size = 604700732;
     /**  Top padding of the right side of a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_right_side_padding_top</code>.
     */
        public static final int notification_right_side_padding_top = 604700681;
        public static final int notification_small_icon_background_padding = 604700733;
     /**  The size of a small icon in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_small_icon_size_as_large</code>.
     */
        public static final int notification_small_icon_size_as_large = 604700734;
     /**  Text size of a notification's "subtext" or "number", positioned to the right of the text area. 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_subtext_size</code>.
     */
        public static final int notification_subtext_size = 604700735;
        public static final int notification_top_pad = 604700736;
        public static final int notification_top_pad_large_text = 604700737;
  }
  public static final class drawable {
     /**  Background for actions in a notification. 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_action_background</code>.
     */
        public static final int notification_action_background = 604110949;
     /**  Default state for notifications. 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_bg</code>.
     */
        public static final int notification_bg = 604110950;
     /**  Notification low bg 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_bg_low</code>.
     */
        public static final int notification_bg_low = 604110951;
     /**  Notification low bg normal 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_bg_low_normal</code>.
     */
        public static final int notification_bg_low_normal = 604110952;
     /**  Notification low bg pressed 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_bg_low_pressed</code>.
     */
        public static final int notification_bg_low_pressed = 604110953;
     /**  Notification bg 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_bg_normal</code>.
     */
        public static final int notification_bg_normal = 604110954;
     /**  Notification bg pressed 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_bg_normal_pressed</code>.
     */
        public static final int notification_bg_normal_pressed = 604110955;
     /**  Background drawable for a large icon in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_icon_background</code>.
     */
        public static final int notification_icon_background = 604110956;
        public static final int notification_template_icon_bg = 604110998;
        public static final int notification_template_icon_low_bg = 604110999;
     /**  Background drawable used by tiles in their normal state. 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_tile_bg</code>.
     */
        public static final int notification_tile_bg = 604110957;
     /**  Background for a large icon in the standard notification views, for pre-N devices. 
<p>This corresponds to the global attribute
     *resource symbol <code>notify_panel_notification_icon_bg</code>.
     */
        public static final int notify_panel_notification_icon_bg = 604110958;
  }
  public static final class id {
     /**  id for the async font loader 
<p>This corresponds to the global attribute
     *resource symbol <code>async</code>.
     */
        public static final int async = 604962843;
     /**  id for the blocking font loader 
<p>This corresponds to the global attribute
     *resource symbol <code>blocking</code>.
     */
        public static final int blocking = 604962844;
     /**  Container for any custom actions in a custom layout 
<p>This corresponds to the global attribute
     *resource symbol <code>action_container</code>.
     */
        public static final int action_container = 604963197;
     /**  Divider line at the start of actions in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>action_divider</code>.
     */
        public static final int action_divider = 604963209;
        public static final int action_image = 604963198;
        public static final int action_text = 604963199;
     /**  Container for the actions of a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>actions</code>.
     */
        public static final int actions = 604963210;
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>italic</code>.
     */
     public static final int italic = 604962846;

     /**  id for the forever font loader 
<p>This corresponds to the global attribute
     *resource symbol <code>forever</code>.
     */
        public static final int forever = 604962845;
     /**  The large icon in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>icon</code>.
     */
        public static final int icon = 604963201;
     /**  The column containing the large icon or chronometer in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>icon_group</code>.
     */
        public static final int icon_group = 604963211;
        public static final int image = 604963158;
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>info</code>.
     */
        public static final int info = 604963207;
     /**  the text1 displayed in a list item 
<p>This corresponds to the global attribute
     *resource symbol <code>line1</code>.
     */
        public static final int line1 = 604962823;
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>line3</code>.
     */
        public static final int line3 = 604962824;
     /**  The text in a toast notification 
<p>This corresponds to the global attribute
     *resource symbol <code>message</code>.
     */
        public static final int message = 604963068;
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>normal</code>.
     */
     public static final int normal = 604962847;

     /**
<p>This corresponds to the global attribute
     *resource symbol <code>notification_background</code>.
     */
        public static final int notification_background = 604963200;
     /**  View Id for the container of the column holding the main text content of a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_main_column_container</code>.
     */
        public static final int notification_main_column_container = 604963202;
     /**  View Id for the column containing the main text content of a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>notification_main_column</code>.
     */
        public static final int notification_main_column = 604963203;
     /**
<p>This corresponds to the global attribute
     *resource symbol <code>right_side</code>.
     */
        public static final int right_side = 604963204;
        public static final int right_icon = 604963208;
     /**  The time on the right of the notification 
<p>This corresponds to the global attribute
     *resource symbol <code>time</code>.
     */
        public static final int time = 604963205;
     /**  Uses a {@link android.widget.Chronometer}
     *<p>This corresponds to the global attribute
     *resource symbol <code>chronometer</code>.
     */
        public static final int chronometer = 604963206;
     /**  Snippet of text 
<p>This corresponds to the global attribute
     *resource symbol <code>text</code>.
     */
        public static final int text = 604962828;
     /**  The second line of the notification, if it exists 
<p>This corresponds to the global attribute
     *resource symbol <code>text2</code>.
     */
        public static final int text2 = 604962829;
     /**  The first line of text in a notification 
<p>This corresponds to the global attribute
     *resource symbol <code>title</code>.
     */
        public static final int title = 604962830;
  }
  public static final class integer {
     /**  The number of notification to be shown if there are more notifications currently being displayed than this value 
<p>This corresponds to the global attribute
     *resource symbol <code>status_bar_notification_info_maxnum</code>.
     */
        public static final int status_bar_notification_info_maxnum = 605028359;
  }
  public static final class layout {
        public static final int notification_action = 604242005;
        public static final int notification_action_tombstone = 604242006;
        public static final int notification_template_custom_big = 604242007;
        public static final int notification_template_icon_group = 604242008;
        public static final int notification_template_part_chronometer = 604242009;
        public static final int notification_template_part_time = 604242010;
  }
  public static final class string {
     /**  The describing info of the notification 
<p>This corresponds to the global attribute
     *resource symbol <code>status_bar_notification_info_overflow</code>.
     */
        public static final int status_bar_notification_info_overflow = 604569600;
     /**  app name
<p>This corresponds to the global attribute
     *resource symbol <code>app_name</code>.
     */
        public static final int app_name = 604569649;
  }
  public static final class style {
        public static final int TextAppearance_Compat_Notification = 604766216;
        public static final int TextAppearance_Compat_Notification_Info = 604766217;
        public static final int TextAppearance_Compat_Notification_Line2 = 604766222;
        public static final int TextAppearance_Compat_Notification_Time = 604766218;
        public static final int TextAppearance_Compat_Notification_Title = 604766219;
        public static final int Widget_Compat_NotificationActionContainer = 604766220;
        public static final int Widget_Compat_NotificationActionText = 604766221;
  }
  public static final class styleable {
     /**  Attributes that can be used with a FontFamily. 
     * 
 * <p>This declaration includes the fonts from external fonts provider.
     *                  Example:
     *                  <pre>
     *                  &lt;!-- res/font/oregano.xml --&gt;
     *                  &lt;font-family xmlns:app="http://schemas.android.com/apk/res-auto"
     *                              app:fontProviderAuthority="com.example.myfontprovider"
     *                              app:fontProviderPackage="Oregano"
     *                              app:fontProviderQuery="https://url/to/Oregano/Regular/Font"
     *                              app:fontProviderFetchStrategy="async" /&gt;
     *                  &lt;/font-family&gt;
     *
     *                  &lt;!-- res/font/oregano.xml --&gt;
     *                  &lt;font-family xmlns:app="http://schemas.android.com/apk/res-auto"
     *                              app:fontProviderAuthority="com.example.myfontprovider"
     *                              app:fontProviderPackage="Oregano"&gt;
     *                      &lt;font app:font="https://url/to/Oregano/Regular/Font"
     *                            app:fontStyle="normal"
     *                            app:fontWeight="400" /&gt;

     *                      &lt;font app:font="https://url/to/Oregano/Italic/Font"
     *                            app:fontStyle="italic"
     *                            app:fontWeight="400" /&gt;
     *                  &lt;/font-family&gt;
     *                  </pre>
     *                 
     * <p>This corresponds to the global attribute
     *resource symbol <code>FontFamily</code>.
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamily_fontProviderAuthority
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamily_fontProviderCerts
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamily_fontProviderFetchStrategy
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamily_fontProviderFetchTimeout
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamily_fontProviderPackage
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamily_fontProviderQuery
     */
    public static final int[] FontFamily = {
            604045341, 604045342, 604045343, 604045344,
            604045345, 604045346
    };
    /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontProviderAuthority}
      * attribute's value can be found in the {@link #FontFamily} array.
     *
      * 
 * <p>The authority of the Font Provider to be used for the request. 
     *
      * 
 * <p>May be a string or reference.
      *
      * <p>This may also be a reference to a resource (in the form
      *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
      *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
      * containing a value of this type.
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontProviderAuthority}.
      * @attr name com.syrifen.cloudcard.api:fontProviderAuthority
      */
      public static final int FontFamily_fontProviderAuthority = 0;
      /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontProviderCerts}
      * attribute's value can be found in the {@link #FontFamily} array.
     *
      * 
 * <p>The list of fallback fonts that could be added to the request for downloadable fonts. 
     *
      * 
 * <p>May be a string or reference.
      *
      * <p>This may also be a reference to a resource (in the form
      *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
      *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
      * containing a value of this type.
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontProviderCerts}.
      * @attr name com.syrifen.cloudcard.api:fontProviderCerts
      */
      public static final int FontFamily_fontProviderCerts = 3;
      /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontProviderFetchStrategy}
      * attribute's value can be found in the {@link #FontFamily} array.
     *
      * 
 * <p>The strategy used in the Font Provider. By default, it's the font fetch operation is performed synchronously. 
     *
      * 
 * <p>May be a string or reference.
      *
      * <p>This may also be a reference to a resource (in the form
      *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
      *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
      * containing a value of this type.
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontProviderFetchStrategy}.
      * @attr name com.syrifen.cloudcard.api:fontProviderFetchStrategy
      */
      public static final int FontFamily_fontProviderFetchStrategy = 4;
      /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontProviderFetchTimeout}
      * attribute's value can be found in the {@link #FontFamily} array.
     *
      * 
 * <p>The timeout in ms for the font fetching request. Default is 5000MS. This attribute only has effect if "fontProviderFetchStrategy" is "async". 
     *
      * 
 * <p>May be a string or reference.
      *
      * <p>This may also be a reference to a resource (in the form
      *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
      *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
      * containing a value of this type.
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontProviderFetchTimeout}.
      * @attr name com.syrifen.cloudcard.api:fontProviderFetchTimeout
      */
      public static final int FontFamily_fontProviderFetchTimeout = 5;
      /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontProviderPackage}
      * attribute's value can be found in the {@link #FontFamily} array.
     *
      * 
 * <p>The package of the Font Provider to be used for the request. 
     *
      * 
 * <p>May be a string or reference.
      *
      * <p>This may also be a reference to a resource (in the form
      *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
      *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
      * containing a value of this type.
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontProviderPackage}.
      * @attr name com.syrifen.cloudcard.api:fontProviderPackage
      */
      public static final int FontFamily_fontProviderPackage = 1;
      /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontProviderQuery}
      * attribute's value can be found in the {@link #FontFamily} array.
     *
      * 
 * <p>The sets of query to find a certain font in the provider. Note that the order of query might matter depending on the implementation of the font provider. 
     *
      * 
 * <p>May be a string or reference.
      *
      * <p>This may also be a reference to a resource (in the form
      *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
      *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
      * containing a value of this type.
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontProviderQuery}.
      * @attr name com.syrifen.cloudcard.api:fontProviderQuery
      */
      public static final int FontFamily_fontProviderQuery = 2;
    /**  Attributes that can be used with a FontFamilyFont. 
     *                 <p>This declaration is the font information inside font-family.
     *                 Example:
     *                 <pre>
     *                 &lt;!-- res/font/myfontfamily.xml --&gt;
     *                 &lt;font-family xmlns:app="http://schemas.android.com/apk/res-auto"&gt;
     *                     &lt;font app:font="myfontfile1"
     *                           app:fontStyle="normal"
     *                           app:fontWeight="400" /&gt;
     *                     &lt;font app:font="myfontfile2"
     *                           app:fontStyle="normal"
     *                           app:fontWeight="400" /&gt;
     *                 &lt;/font-family&gt;
     *                 </pre>
     *                 
     * <p>This corresponds to the global attribute
     *resource symbol <code>FontFamilyFont</code>.
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamilyFont_font
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamilyFont_fontStyle
     * @attr ref com.syrifen.cloudcard.api.R.styleable#FontFamilyFont_fontWeight
     */
    public static final int[] FontFamilyFont = {
            604045347, 604045348, 604045349
    };
    /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#font}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     * 
 * <p>Specify a font to use. The system will find the most matching font in the family. This mean if you specified font is bold, the system will use the bold font in the family, and it it's not available, the system will find the most matching font. If this attribute is not defined, the system will use the first font in the list by default. 
     *
     * 
 * <p>May be a string or reference.
      *
      * <p>This may also be a reference to a resource (in the form
      *"<code>@[<i>package</i>:]<i>type</i>:<i>name</i></code>"</a> or
      *"<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>"</a>)
      * containing a value of this type.
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#font}.
      * @attr name com.syrifen.cloudcard.api:font
      */
      public static final int FontFamilyFont_font = 1;
      /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontStyle}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     *
     * <p>The style (i.e. italic, oblique and normal) of the requested font. 
     *
     *
     * <p>Must be one of the following constant values.</p>
     *
     * <table>
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <colgroup align="left" />
     * <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
     * <tr><td><code>normal</code></td><td>0</td><td></td></tr>
     * <tr><td><code>italic</code></td><td>1</td><td></td></tr>
     * </table>
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontStyle}.
      * @attr name com.syrifen.cloudcard.api:fontStyle
      */
      public static final int FontFamilyFont_fontStyle = 0;
      /**
      * <p>This symbol is the offset where the {@link com.syrifen.cloudcard.api.R.attr#fontWeight}
      * attribute's value can be found in the {@link #FontFamilyFont} array.
     *
     *
     * <p>The weight of the requested font. Default value is 400. 
     *
      *
      * <p>This corresponds to the global attribute
      * resource symbol {@link com.syrifen.cloudcard.api.R.attr#fontWeight}.
      * @attr name com.syrifen.cloudcard.api:fontWeight
      */
      public static final int FontFamilyFont_fontWeight = 2;
  }
}
