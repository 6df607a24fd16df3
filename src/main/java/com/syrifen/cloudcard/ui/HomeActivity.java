/*
 * Builds the two tab fragments and a bottom bar with one inflated tab view for each, then shows
 * the first tab. On a recreated screen it reuses the fragments it finds by tag. select shows the
 * chosen fragment, hides the other and swaps each tab's icon. A login result with RESULT_LOGIN_OK,
 * or the local login broadcast, calls updateView on both fragments. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.syrifen.cloudcard.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.ui.base.BaseActivity;
import com.syrifen.cloudcard.ui.base.BaseFragment;
import com.syrifen.cloudcard.ui.fragment.HomeFragment;
import com.syrifen.cloudcard.ui.fragment.MeFragment;

/**
 * Home: the home and me tabs. A login that a tab starts (request 10000) and the login broadcast
 * both refresh the tabs; the broadcast may come from a worker thread, so the refresh goes to the
 * main thread.
 */
public class HomeActivity extends BaseActivity {
    /**
     * The request code a tab uses when it starts the login screen; onActivityResult reacts only to
     * this code.
     */
    public static final int REQUEST_LOGIN = 10000;
    /**
     * The result code the login screen sets on success; any other result code leaves the tabs as
     * they are.
     */
    public static final int RESULT_LOGIN_OK = 10001;
    private static final String[] NAMES = {"首页", "我的"};
    /**
     * One pair per tab, in the same order as NAMES: index 0 is the icon when the tab is not
     * selected and index 1 when it is.
     */
    private static final int[][] ICONS = {{R.mipmap.icon_home, R.mipmap.icon_home_fill}, {R.mipmap.my, R.mipmap.myselection}};
    /**
     * Filled in onCreate and in tab order, so index i is both the fragment and the tab view for
     * tab i.
     */
    private final BaseFragment[] fragments = new BaseFragment[2];
    private final View[] tabs = new View[2];
    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The tags "tab0" and "tab1" match the ones given on add, so fragments the system restored
        // after recreation are found and reused rather than added a second time.
        fragments[0] = (BaseFragment) getFragmentManager().findFragmentByTag("tab0");
        fragments[1] = (BaseFragment) getFragmentManager().findFragmentByTag("tab1");
        if (fragments[0] == null) fragments[0] = new HomeFragment();
        if (fragments[1] == null) fragments[1] = new MeFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        LinearLayout bar = (LinearLayout) findViewById(R.id.layout_bottom);
        for (int i = 0; i < fragments.length; i++) {
            // Only fragments not yet attached are added, so a restored fragment is not put in the
            // container twice.
            if (!fragments[i].isAdded()) transaction.add(R.id.fl_container, fragments[i], "tab" + i);
            // A final copy of the loop index, because the click listener needs a fixed value for
            // its tab.
            final int index = i;
            tabs[i] = getLayoutInflater().inflate(R.layout.item_tab_view, bar, false);
            ((TextView) tabs[i].findViewById(R.id.tv_name)).setText(NAMES[i]);
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            // Width 0 with weight 1 splits the bar evenly, one half for each of the two tabs.
            bar.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        transaction.commit();
        // Runs the add now, so the fragments are attached before select(0) builds its show and
        // hide transaction.
        getFragmentManager().executePendingTransactions();
        select(0);
        // Listens only for the login action. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(API.LOGIN_ACTION));
    }

    private void select(int index) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            Fragment fragment = fragments[i];
            // Example: select(1) hides fragment 0, shows fragment 1, and sets icon ICONS[0][0] on
            // tab 0 and ICONS[1][1] on tab 1.
            boolean selected = i == index;
            if (selected) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            tabs[i].setSelected(selected);
            ((ImageView) tabs[i].findViewById(R.id.iv_icon)).setImageResource(ICONS[i][selected ? 1 : 0]);
        }
        transaction.commit();
    }

    private void refresh() {
        for (BaseFragment fragment : fragments) {
            fragment.updateView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match; a cancelled login does not
        // refresh.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_LOGIN_OK) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }
}
