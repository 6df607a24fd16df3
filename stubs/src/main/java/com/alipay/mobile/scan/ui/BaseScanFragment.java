package com.alipay.mobile.scan.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the scan engine's camera screen: the camera is a device that can't be had, so it
 * shows the scan type it was asked for and no preview.
 */
public class BaseScanFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        Bundle args = getArguments();
        view.setText("no camera" + (args == null ? "" : ": " + args.getString("key_scan_type") + " " + args.getString("key_ma_ui_type")));
        return view;
    }
}
