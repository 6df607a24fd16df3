/*
 * Checks the ride QR screens and the card package after an SMS login against the test backend.
 * Each test picks a city, logs in, opens home and taps its QR button. It then builds whichever QR
 * screen that starts, waits for its asynchronous work, and checks the decoded QR image, the
 * refused status or the card list.
 */
package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.open;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.ResourceApi;
import com.syrifen.cloudcard.ui.HomeActivity;
import com.syrifen.cloudcard.ui.QrcodeActivity;
import com.syrifen.cloudcard.ui.R;
import com.syrifen.cloudcard.ui.TKQrcodeActivity;
import com.syrifen.cloudcard.ui.activity.CardPackageActivity;
import com.syrifen.cloudcard.ui.adapter.CardListAdapter;
import com.syrifen.cloudcard.ui.bean.CardListEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The ride QR code and the card package, logged in against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class QrCardTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The city list is loaded up front so each test can look up its city by code.
        backend = Backend.start(18080);
        API.getResourceApi().update(new int[]{ResourceApi.CITY_LIST});
    }

    private void loginIn(String mobile, String city) {
        // The city is set before login so the session and the screens that follow belong to that
        // city.
        API.getRestApi().setCity(API.getResourceApi().getCityByCode(city));
        Screens.smsLogin(backend, mobile);
    }

    /** The QR screen the home QR button opens. */
    private static <T extends android.app.Activity> T qrScreen(Class<T> screen) throws Exception {
        HomeActivity home = open(HomeActivity.class);
        home.findViewById(R.id.qr_button).performClick();
        // Skips any other starts and builds the first start of the requested QR screen from its
        // intent.
        return open(nextScreen(screen), screen);
    }

    /**
     * Reads the bitmap's ARGB pixels into a luminance source and decodes it as a QR code, throwing
     * if none is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    private String codeOf(String mobile) {
        // The expected code comes from the REST client for the current login.
        return API.getRestApi().getUserCodeRel(null);
    }

    @Test
    public void tklcQrCodeDecodesToTheUsersCode() throws Exception {
        // City 610300 leads the QR button to the TK screen.
        loginIn("13600000001", "610300");
        final TKQrcodeActivity qr = qrScreen(TKQrcodeActivity.class);
        final ImageView image = (ImageView) qr.findViewById(R.id.iv_qr_code);
        // The QR image is drawn asynchronously, so the test waits until the view holds a bitmap
        // drawable before decoding it.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(codeOf("13600000001"), decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void alipayInsideShowsTheRefusedStateWithItsButton() throws Exception {
        // City 610100 leads the QR button to the other QR screen.
        loginIn("13600000002", "610100");
        final QrcodeActivity qr = qrScreen(QrcodeActivity.class);
        // With the payment app absent under the test runtime, the screen is expected to settle on
        // its not-installed status text.
        waitFor(() -> "支付宝未安装".equals(((TextView) qr.findViewById(R.id.tv_qr_status)).getText().toString()));
        // The status button must be shown with that state.
        assertEquals(View.VISIBLE, qr.findViewById(R.id.bt_qr_status).getVisibility());
    }

    @Test
    public void cardPackageListsTheCityCardWithTheSdkBalance() throws Exception {
        loginIn("13600000003", "610300");
        // The city card information is fetched first.
        API.getRestApi().cityCardInfo("610300");
        final ImageView image = (ImageView) qrScreen(TKQrcodeActivity.class).findViewById(R.id.iv_qr_code);
        // The QR screen's code is awaited before the card package is opened, so its work has
        // finished by the time the balance is read.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        CardPackageActivity cards = open(CardPackageActivity.class);
        final RecyclerView list = (RecyclerView) cards.findViewById(R.id.recyclerView_card);
        // The list fills asynchronously, and the test expects exactly one card.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        CardListEntity card = ((CardListAdapter) list.getAdapter()).getData().get(0);
        // The balance is compared as a two-decimal string.
        assertEquals("20.00", card.getCardBalance());
        // The card image is the city's, chosen by the city code in its file name.
        assertTrue(card.getImageUrl().endsWith("card-610300.png"));
    }
}
