/*
 * Holds integer resource ids kept in the shape of a generated R class, grouped into layouts, view
 * ids and drawables. MapActivity passes them straight to setContentView, findViewById and
 * BitmapDescriptorFactory.fromResource. Every value has to equal the id the packaged resources
 * carry, because nothing maps or checks them.
 */
package com.syrifen.mobile.amap.ui;

/**
 * 保持和R文件类似
 */
public final class AppResources {
    /**
     * MapActivity uses marker_activity as its content view.
     */
    public static final class Layout {
        public static final int title_bar = 0x34030001;
        public static final int marker_activity = 0x34030000;
    }

    /**
     * MapActivity looks up map to get the MapView and rl_back to wire the back button.
     */
    public static final class Id {
        public static final int layout_title = 0x34040001;
        public static final int map = 0x34040000;
        public static final int rl_back = 0x34040002;
        public static final int tv_title = 0x34040003;
        public static final int tvSure = 0x34040004;
    }

    /**
     * MapActivity uses location_marker for the own-location icon, map_bike for mark type 1 and
     * house for mark types 2 and 3.
     */
    public static final class Drawable {
        public static final int bus = 0x34020000;
        public static final int car = 0x34020001;
        public static final int end = 0x34020002;
        public static final int goback = 0x34020003;
        public static final int gps_point = 0x34020004;
        public static final int house = 0x34020005;
        public static final int icon_poisearch = 0x34020006;
        public static final int image_share = 0x34020007;
        public static final int location_marker = 0x34020008;
        public static final int man = 0x34020009;
        public static final int map_bike = 0x3402000a;
        public static final int start = 0x3402000b;
    }

}
