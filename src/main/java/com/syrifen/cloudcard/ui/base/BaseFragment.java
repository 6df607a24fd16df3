package com.syrifen.cloudcard.ui.base;

import android.app.Fragment;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.api.json.AppTheme;
import com.syrifen.cloudcard.ui.util.MyDeferredManager;

import org.jdeferred.impl.DefaultDeferredManager;

/**
 * Base of the app's fragments: what BaseActivity gives screens, plus a view refresh hook.
 */
public class BaseFragment extends Fragment {
    protected final String TAG = getClass().getSimpleName();
    protected final DefaultDeferredManager dm = new DefaultDeferredManager();
    protected AppTheme appTheme = API.getInstance().getAppTheme();

    protected MyDeferredManager getDm(int type) {
        return MyDeferredManager.getInstance(type);
    }

    public static boolean isNetworkConnected(Context context) {
        return BaseActivity.isNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        return BaseActivity.isWifi(context);
    }

    /** Refreshes the views from the data; subclasses fill it in. */
    public void updateView() {
    }

    protected boolean ObjectsEquals(String a, String b) {
        return TextUtils.equals(a, b);
    }

    /** Shows an image of the theme: a web address, or a file of the app/ assets. */
    protected void setImageViewSrc(ImageView view, String src) {
        if (TextUtils.isEmpty(src)) {
            return;
        }
        String url = src.startsWith("http") ? src : "file:///android_asset/app/" + src;
        Glide.with(view.getContext()).load(url).into(view);
    }
}
