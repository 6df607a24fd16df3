/*
 * Checks that screens give every visible view from their layouts a non-zero size, and that taps
 * and picks reach their targets. For each layout, the helper parses its XML for ids, finds those
 * views in the live tree and lists any that no GONE ancestor hides yet that have zero width or
 * height. Each test chooses a city and, where needed, logs in, opens screens, taps through tabs,
 * dialogs and popups, and asserts that the list is empty.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.open;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.ResourceApi;
import com.syrifen.cloudcard.ui.AboutActivity;
import com.syrifen.cloudcard.ui.CityListActivity;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.LoginActivity;
import com.syrifen.cloudcard.ui.QrcodeActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.SearchCenterActivity;
import com.syrifen.cloudcard.ui.SettingActivity;
import com.syrifen.cloudcard.ui.TKQrcodeActivity;
import com.syrifen.cloudcard.ui.activity.OrderListActivity;
import com.syrifen.cloudcard.ui.widget.PickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The screens lay out their views with a size on a phone screen, and their taps reach them. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLayoutsTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Backend.start(18080);
        // Every test starts with city 610300 chosen.
        Screens.chooseCity("610300");
    }

    /** The views of the layouts in the screen that no gone view hides and that have no size. */
    private static List<String> unsized(View root, int... layouts) throws Exception {
        // Runs pending main-thread work, including layout passes, so sizes are final before they
        // are read.
        ShadowLooper.idleMainLooper();
        List<String> found = new ArrayList<>();
        for (int layout : layouts) {
            XmlResourceParser parser = root.getResources().getLayout(layout);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Reads the android:id attribute of each start tag, giving 0 for other events or
                // tags without an id.
                int id = event == XmlPullParser.START_TAG ? parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0) : 0;
                // Ids absent from the current tree, such as views of a fragment not shown, are
                // skipped.
                View view = id == 0 ? null : root.findViewById(id);
                boolean hidden = false;
                // Walks up through the parents, stopping at the first non-View parent; any GONE
                // ancestor hides the view.
                for (View v = view; v != null && !hidden; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    hidden = v.getVisibility() == View.GONE;
                }
                // Zero width or zero height counts as unsized.
                if (view != null && !hidden && (view.getWidth() == 0 || view.getHeight() == 0)) {
                    // Entry names make the failure message list readable ids.
                    found.add(root.getResources().getResourceEntryName(id));
                }
            }
        }
        return found;
    }

    private static void assertSized(Activity screen, int... layouts) throws Exception {
        // Comparing with an empty list makes a failure print the unsized names.
        assertEquals(new ArrayList<String>(), unsized(screen.findViewById(android.R.id.content), layouts));
    }

    @Test
    public void homeAndMeShowTheirViewsAndTheSearchBoxOpensSearch() throws Exception {
        Screens.smsLogin(backend, "13400000001");
        // Loads the home apps, notices and ads that the home screen shows.
        API.getResourceApi().update(new int[]{ResourceApi.HOME_LIST, ResourceApi.NOTIC_LSIT, ResourceApi.AD_LIST});
        HomeActivity home = open(HomeActivity.class);
        ViewGroup apps = (ViewGroup) home.findViewById(R.id.layout_app);
        // The app grid fills asynchronously, so sizes are checked only after it has children.
        waitFor(() -> apps.getChildCount() > 0);
        assertSized(home, R.layout.activity_home, R.layout.fragment_main);
        ((LinearLayout) home.findViewById(R.id.layout_bottom)).getChildAt(1).performClick();
        assertSized(home, R.layout.fragment_me);
        ((LinearLayout) home.findViewById(R.id.layout_bottom)).getChildAt(0).performClick();
        // Earlier starts are forgotten so nextScreen catches the search screen opened by the focus
        // change.
        Screens.clearStarted();
        // Focusing the search box is what opens the search screen.
        home.findViewById(R.id.et_search).requestFocus();
        assertSized(open(nextScreen(), SearchCenterActivity.class), R.layout.activity_search_center);
    }

    @Test
    public void accountScreensShowTheirViews() throws Exception {
        CityListActivity cities = open(CityListActivity.class);
        assertSized(cities, R.layout.activity_city_list);
        ViewGroup list = (ViewGroup) cities.findViewById(R.id.layout_city);
        // The two served cities must each fit their name on one line.
        assertEquals(2, list.getChildCount());
        for (int c = 0; c < list.getChildCount(); c++) {
            assertEquals(1, ((TextView) list.getChildAt(c).findViewById(R.id.name)).getLineCount());
        }
        LoginActivity login = open(LoginActivity.class);
        assertSized(login, R.layout.activity_login, R.layout.fragment_login_baoji);
        // This tap switches the login screen to the password fragment, whose field the next line
        // waits for.
        login.findViewById(R.id.ll_alipay_login).performClick();
        waitFor(() -> login.findViewById(R.id.et_input_password) != null);
        assertSized(login, R.layout.fragment_passord_login_baoji);
        Screens.smsLogin(backend, "13400000002");
        assertSized(open(SettingActivity.class), R.layout.activity_setting);
        AboutActivity about = open(AboutActivity.class);
        assertSized(about, R.layout.activity_about);
        // The about screen must show the app icon.
        assertNotNull(((ImageView) about.findViewById(R.id.iv_app_ico)).getDrawable());
    }

    @Test
    public void qrScreensShowTheirViews() throws Exception {
        Screens.smsLogin(backend, "13400000003");
        // Both QR screens are opened directly rather than through the home button.
        assertSized(open(TKQrcodeActivity.class), R.layout.activity_oneself_qrcode);
        assertSized(open(QrcodeActivity.class), R.layout.activity_qrcode);
    }

    @Test
    public void twoMonthsPickedFilterTheOrdersToThoseMonths() throws Exception {
        Screens.smsLogin(backend, "13400000004");
        OrderListActivity orders = open(OrderListActivity.class);
        RecyclerView list = (RecyclerView) orders.findViewById(R.id.recyclerView_order);
        // The order list fills asynchronously with the one served order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertSized(orders, R.layout.activity_order_list, R.layout.title_bar);
        orders.findViewById(R.id.iv_time_chose).performClick();
        // The months popup is read from the app's latest popup, since it lives outside the
        // activity's tree.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View months = popup.getContentView();
        // The popup's own layout is checked within its content view.
        assertEquals(new ArrayList<String>(), unsized(months, R.layout.popupwindow_time_chose));
        ((PickerView) months.findViewById(R.id.pickerView_start_month)).setValue(11);
        ((PickerView) months.findViewById(R.id.pickerView_end_month)).setValue(11);
        months.findViewById(R.id.tv_pop_sure).performClick();
        // Picking month 11 as both start and end filters out the served order, leaving an empty
        // list.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        // The empty-orders view must show once the list is empty.
        assertEquals(View.VISIBLE, orders.findViewById(R.id.ll_empty_order).getVisibility());
    }
}
