/*
 * Click listener that filters repeated clicks. A click on a view with a different id always runs
 * onNoDoubleClick, while a repeat on the same id runs it only if more than 1000 ms have passed
 * since the last click that ran.
 */
package com.syrifen.cloudcard.api;

import android.view.View;

import java.util.Calendar;

public abstract class PerfectClickListener implements View.OnClickListener {
    /**
     * 同一按钮两次点击之间的间隔不能少于1000毫秒
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Updated only by clicks that run, so dropped clicks do not extend the wait; on one view,
     * clicks at 0, 600 and 1200 ms run at 0 and 1200, and a gap of exactly 1000 ms is dropped.
     */
    private long lastClickTime = 0;
    private int id_2 = -1;
    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        int id_1 = v.getId();
        if (id_2 != id_1) { //不同的控件 直接执行
            id_2 = id_1;
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        } else if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {//同一控件 判断两次的间隔
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }
    protected abstract void onNoDoubleClick(View v);
}
