/*
 * Robolectric tests that drive the app's content screens (app center, search, notices, messages,
 * orders, feedback and avatar cropping) against a local backend. Before each test the backend
 * starts on port 18080 and the city is set to 610300. Each test opens a screen through
 * Screens.open, acts on its views, and polls with Screens.waitFor until asynchronous loads reach
 * the view tree or adapter. The texts helper flattens a view subtree into its strings, so
 * assertions can find labels without knowing the layout. The picture helper writes small PNG files
 * for tests that feed images into the app.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.open;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.ResourceApi;
import com.syrifen.cloudcard.api.RestApi;
import com.syrifen.cloudcard.ui.AppCenterActivity;
import com.syrifen.cloudcard.ui.FeedbackActivity;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.MessageCenterActivity;
import com.syrifen.cloudcard.ui.NoticeCenterActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.SearchCenterActivity;
import com.syrifen.cloudcard.ui.activity.CropImgActivity;
import com.syrifen.cloudcard.ui.activity.FeedRecordActivity;
import com.syrifen.cloudcard.ui.activity.OrderListActivity;
import com.syrifen.cloudcard.ui.bean.OrderListEntity;
import com.syrifen.cloudcard.ui.fragment.MeFragment;
import com.syrifen.cloudcard.ui.adapter.OrderListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.Backend;

/** The content screens against the backend stand-in, in the city 610300. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {
    /**
     * Handle returned by Backend.start, passed to Screens.smsLogin so logins go through this
     * server.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The port is fixed, and the avatar test expects served file URLs on this same port, so
        // the two must change together.
        backend = Backend.start(18080);
        // Sets the current city before any screen opens, so every test starts from city 610300.
        Screens.chooseCity("610300");
    }

    /**
     * Depth-first walk that collects the text of every TextView below view, in child order.
     * EditText and buttons count as TextViews. A TextView is not searched further, and any other
     * leaf adds nothing. A null view is neither type and yields an empty list, so waitFor
     * conditions built on it stay false until the view exists.
     */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * Writes a 40×40 ARGB_8888 bitmap as a quality-100 PNG into the app's files directory under
     * name, overwriting any file of that name. The try-with-resources closes the stream before the
     * path is handed to the app.
     */
    private static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void appCenterListsTheModules() throws Exception {
        // Loads the APP_LIST resource first so the app center has modules to render. The wait on
        // "生活" covers the asynchronous layout, after which "出行" must be in the same container.
        API.getResourceApi().update(new int[]{ResourceApi.APP_LIST});
        final AppCenterActivity center = open(AppCenterActivity.class);
        waitFor(() -> texts(center.findViewById(R.id.layout_app)).contains("生活"));
        assertTrue(texts(center.findViewById(R.id.layout_app)).contains("出行"));
    }

    @Test
    public void searchListsBothMatchesAndKeepsTheHistory() throws Exception {
        // "查询" must match exactly two apps. Clicking the first result is what records the term,
        // and clearing the field then shows the history panel, whose tag group must contain it.
        API.getResourceApi().update(new int[]{ResourceApi.APP_LIST});
        SearchCenterActivity search = open(SearchCenterActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("查询");
        ListView results = (ListView) search.findViewById(R.id.list_view);
        assertEquals(2, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        results.performItemClick(row, 0, 0);
        ((EditText) search.findViewById(R.id.et_search)).setText("");
        assertEquals(View.VISIBLE, search.findViewById(R.id.layout_history).getVisibility());
        assertTrue(texts(search.findViewById(R.id.tag_group)).contains("查询"));
    }

    @Test
    public void clearingASearchWithoutMatchesHidesTheNoResultView() {
        // No APP_LIST update is made here, so "无此应用" finds nothing and the no-result view shows.
        // Emptying the field must set it to GONE, not just INVISIBLE.
        SearchCenterActivity search = open(SearchCenterActivity.class);
        EditText text = (EditText) search.findViewById(R.id.et_search);
        text.setText("无此应用");
        assertEquals(View.VISIBLE, search.findViewById(R.id.no_result).getVisibility());
        text.setText("");
        assertEquals(View.GONE, search.findViewById(R.id.no_result).getVisibility());
    }

    @Test
    public void noticesPageThroughMoreThanOnePage() throws Exception {
        final NoticeCenterActivity notices = open(NoticeCenterActivity.class);
        final PullToRefreshListView list = Screens.find(notices.findViewById(android.R.id.content), PullToRefreshListView.class);
        // The first load fills 10 rows. setRefreshing(false) starts the next fetch without
        // scrolling to the header, and the wait for 12 expects a second page of rows after the
        // first ten.
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 10);
        list.setRefreshing(false);
        waitFor(() -> list.getRefreshableView().getAdapter().getCount() == 12);
    }

    @Test
    public void theUsersMessageAndOrderShowInTheirMonth() throws Exception {
        // Each login test uses its own phone number, so the one message and one order counted here
        // belong to this user alone.
        Screens.smsLogin(backend, "13700000001");
        final MessageCenterActivity messages = open(MessageCenterActivity.class);
        final RecyclerView messageList = Screens.find(messages.findViewById(android.R.id.content), RecyclerView.class);
        // The adapter can be null until the first response arrives, hence the null check before
        // getItemCount.
        waitFor(() -> messageList.getAdapter() != null && messageList.getAdapter().getItemCount() == 1);
        final OrderListActivity orders = open(OrderListActivity.class);
        final RecyclerView orderList = Screens.find(orders.findViewById(android.R.id.content), RecyclerView.class);
        waitFor(() -> orderList.getAdapter() != null && orderList.getAdapter().getItemCount() == 1);
        OrderListEntity order = ((OrderListAdapter) orderList.getAdapter()).getData().get(0);
        assertEquals("2026-11", order.getMonth_time());
    }

    @Test
    public void feedbackWithTwoPhotosIsStoredWithBothButShortTextIsRefused() throws Exception {
        Screens.smsLogin(backend, "13700000002");
        final FeedbackActivity feedback = open(FeedbackActivity.class);
        waitFor(() -> feedback.findViewById(R.id.et_input) != null);
        ((EditText) feedback.findViewById(R.id.et_input)).setText("太慢");
        feedback.findViewById(R.id.btn_commit).performClick();
        assertEquals("意见反馈最少5个字！", ShadowToast.getTextOfLatestToast());
        final RecyclerView photos = (RecyclerView) feedback.findViewById(R.id.recyclerView_photo);
        // The photo grid starts with one cell. Tapping its upload view opens a dialog, and its
        // picBtn starts the gallery for a result.
        waitFor(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.iv_photo_upload).performClick();
        Screens.tapDialogButton(R.id.picBtn);
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture("photo.png").getPath());
        chosen.add(picture("photo2.png").getPath());
        // The gallery result is delivered by hand: the intent the activity started for result is
        // answered with RESULT_OK and both file paths under select_result.
        Intent gallery = shadowOf(feedback).getNextStartedActivityForResult().intent;
        shadowOf(feedback).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        ((EditText) feedback.findViewById(R.id.et_input)).setText("晚上的班次太少了");
        Thread.sleep(1100);
        feedback.findViewById(R.id.btn_commit).performClick();
        // A valid commit opens the feedback record screen, whose list must hold exactly one entry.
        final FeedRecordActivity record = open(Screens.nextScreen(FeedRecordActivity.class), FeedRecordActivity.class);
        final RecyclerView records = Screens.find(record.findViewById(android.R.id.content), RecyclerView.class);
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 1);
        // Reads the stored record straight from the REST API (empty params, "0") and checks that
        // the first item's pics JSON array holds both photos.
        JSONObject stored = JSONObject.parseObject(API.getRestApi().feedRecord(new HashMap<String, String>(), "0")).getJSONArray("list").getJSONObject(0);
        assertEquals(2, JSONArray.parseArray(stored.getString("pics")).size());
    }

    @Test
    public void aPickedAndCroppedAvatarIsSavedOnTheBackendAndShown() throws Exception {
        Screens.smsLogin(backend, "13700000003");
        HomeActivity home = open(HomeActivity.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImgActivity.class)
                .putExtra("imagePath", picture("avatar.png").getPath());
        CropImgActivity crop = open(intent, CropImgActivity.class);
        // Confirming the crop must finish with result code 10005 and the cropped file's path in
        // imagePath. The bytes are read now so they can be compared with what the server serves
        // later.
        crop.findViewById(R.id.tv_crop_sure).performClick();
        assertEquals(10005, shadowOf(crop).getResultCode());
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("imagePath"));
        byte[] picture = java.nio.file.Files.readAllBytes(cropped.toPath());
        // The crop result is passed by hand to each MeFragment of the home screen with request
        // code 1003 and result code 10005, which is what starts the upload.
        for (android.app.Fragment fragment : home.getFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                fragment.onActivityResult(1003, 10005, shadowOf(crop).getResultIntent());
            }
        }
        RestApi rest = API.getRestApi();
        // Waits until the stored avatar points at the local server's files path. The user info
        // must report the same URL, and downloading it must give back exactly the cropped bytes.
        waitFor(() -> rest.getAvatar() != null && rest.getAvatar().startsWith("http://127.0.0.1:18080/files/"));
        assertEquals(rest.getAvatar(), rest.getuserinfo1(null).getString("avatar"));
        try (java.io.InputStream served = new java.net.URL(rest.getAvatar()).openStream()) {
            assertArrayEquals(picture, okio.Okio.buffer(okio.Okio.source(served)).readByteArray());
        }
    }
}
