/*
 * Base of the app's activities. Each screen gets its own deferred manager, the app theme read when
 * the screen object is built, and a permission check. Static helpers report on the active network,
 * and BaseFragment reuses them.
 */
package com.syrifen.cloudcard.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.AppTheme;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;

import org.jdeferred.impl.DefaultDeferredManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: a deferred manager for background work, the theme, and permission
 * and network checks.
 */
public class BaseActivity extends Activity {
    /**
     * The request code under which the permission result comes back.
     */
    public static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * The runtime class's simple name, so each subclass gets its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * One manager for each screen object, made with the object.
     */
    protected final DefaultDeferredManager dm = new DefaultDeferredManager();
    /**
     * Read once when the object is built; later changes to the app theme are not seen by this
     * screen.
     */
    protected AppTheme appTheme = API.getInstance().getAppTheme();

    /**
     * Hands the type straight to MyDeferredManager.getInstance.
     */
    protected MyDeferredManager getDm(int type) {
        return MyDeferredManager.getInstance(type);
    }

    /** Asks for the permissions not granted yet, with request code 123. */
    protected void checkPermission(String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, no request is made, so no permission result comes
        // back.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Connected only when there is an active network and it reports connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Looks only at the type of the active network, not whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * A missing connectivity service returns null, and both callers treat null as false.
     */
    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
