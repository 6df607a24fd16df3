/*
 * Groups static helpers for unit conversion, screen metrics, title bars, dialing, network error
 * toasts and navigation, plus instance methods that build and show CustomDialog and ProgressDialog
 * prompts. Instance methods are reached through the single eagerly created sInstance returned by
 * getInstance. Display metrics are cached in a static weak reference and fetched again from the
 * activity's default display once the cached object is collected. Among the dialog helpers, only
 * the eight-argument showAlertDialog keeps state between calls, reusing one CustomDialog per
 * activity. The other CustomDialog helpers create a new dialog on each call.
 */
package com.syrifen.cloudcard.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.syrifen.cloudcard.api.mpaas.Log;
import com.syrifen.cloudcard.biz.utils.NetworkUtil;
import com.syrifen.cloudcard.ui.util.ToastUtil;
import com.syrifen.cloudcard.ui.widget.CustomDialog;

import java.lang.ref.WeakReference;

public class ActivityHelper {

    private Button btnCancel;
    /**
     * Dialog reused by the canCancel variant of showAlertDialog and the activity it was built for;
     * the reference is weak, so the helper does not keep that activity alive.
     */
    private CustomDialog customDialog;
    private WeakReference<Activity> customDialogActivity;
    /**
     * Shared by all callers; a fresh DisplayMetrics is fetched whenever this is null or its
     * referent has been collected.
     */
    private static WeakReference<DisplayMetrics> sDisplayMetrics;
    private static ActivityHelper sInstance = new ActivityHelper();

    /**
     * Adds 0.5 before the int cast to round to nearest, e.g. 10 dp at scale 1.75 gives 17.5 + 0.5
     * = 18.0, so 18; rounding to nearest holds for non-negative results, since the cast truncates
     * toward zero.
     */
    public static int dip2px(float dipValue, float scale) {
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Same rounding in reverse, e.g. 1080 px at density 3.0 gives 360 + 0.5 = 360.5, so 360.
     */
    public static int px2dip(float pxValue, float scale) {
        return (int) (pxValue / scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics dm;
        if (null == sDisplayMetrics || null == sDisplayMetrics.get()) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            dm = new DisplayMetrics();
            display.getMetrics(dm);
            sDisplayMetrics = new WeakReference<DisplayMetrics>(dm);
            // Logged only when metrics are fetched fresh, not on cache hits.
            Log.i("=====", "DisplayMetrics " + " h:" + dm.heightPixels + " w:" + dm.widthPixels + " density:" + dm.density + " densityDpi:" + dm.densityDpi + " scaledDensity:" + dm.scaledDensity + " px2dip h :" + px2dip(dm.heightPixels, dm.density) + " px2dip w :" + px2dip(dm.widthPixels, dm.density));
        } else {
            dm = sDisplayMetrics.get();
        }
        return dm;
    }


    /**
     * w and h may be pixel sizes or LayoutParams constants such as MATCH_PARENT. A view without
     * params gets plain ViewGroup.LayoutParams, and setLayoutParams is called even after editing
     * existing params so that the view requests a new layout.
     */
    public static void changeView(View view, int w, int h) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(w, h);
        } else {
            layoutParams.width = w;
            layoutParams.height = h;
        }
        view.setLayoutParams(layoutParams);

    }

    /**
     * Expects the activity's layout to contain tv_back, title_text and tv_right. A null leftTitle
     * or rightTitle leaves that view's visibility and listener untouched, the left view always
     * calls onBackPressed, and onClickListener is attached only to the right view.
     */
    public static void initTitle(final Activity activity, String title, String rightTitle, String leftTitle, View.OnClickListener onClickListener) {

        TextView mBackView = (TextView) activity.findViewById(R.id.tv_back);
        TextView mTitle = (TextView) activity.findViewById(R.id.title_text);
        TextView mRight = (TextView) activity.findViewById(R.id.tv_right);

        if (leftTitle != null) {
            mBackView.setVisibility(View.VISIBLE);
            mBackView.setText(leftTitle);
            mBackView.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.ECLAIR)
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }

        if (rightTitle != null) {
            mRight.setVisibility(View.VISIBLE);
            mRight.setText(rightTitle);
            mRight.setOnClickListener(onClickListener);
        }
        mTitle.setText(title);

    }

    // 联系我们
    public static void goContactUs(Activity activity) {
        // ACTION_DIAL opens the dialer with the number from the tel string resource filled in; it
        // does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.tel)));
        activity.startActivity(intent);
    }

    public static void showNetErr(Activity activity) {
        // Chooses the toast by connection state: net_error while a network is connected,
        // net_disconnected otherwise.
        boolean conn = NetworkUtil.instance(activity).isNetworkConnected();
        if (conn) {
            Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, R.string.net_disconnected, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * One-button dialog built fresh on each call and not returned, so the caller cannot dismiss it
     * directly.
     */
    public void showTipsDialog(Activity activity, String title, String message, String okString, View.OnClickListener okListener) {
        CustomDialog fd = new CustomDialog(activity, R.style.Dialog, R.layout.customdialog);
        fd.setTitle(title);
        fd.setMessage(message);
        fd.setPositiveButton(okString, okListener);
        fd.show();
    }


    public void showPasswordDialog(Activity activity, String title, String msg, View.OnClickListener onClickListener) {
    }

    /**
     * Shows no dialog; a non-null listener is invoked at once with a null View, so listeners
     * passed here must not use their argument.
     */
    public void showImageCodeDialog(Activity activity, View.OnClickListener onClickListener) {
        if (onClickListener != null) {
            onClickListener.onClick(null);

        }
    }


    /**
     * 显示带取消按钮的二次确认提示
     */
    public void showSmallAlertDialog(Activity activity, String title, String message, String btnString, View.OnClickListener onClickListener) {
        // Uses the small layout; the negative button gets a fixed cancel label with no listener,
        // and the positive button gets btnString and the caller's listener.
        CustomDialog fd = new CustomDialog(activity, R.style.Dialog, R.layout.custom_small_dialog);
        fd.setTitle(title);
        fd.setMessage(message);
        fd.setNegativeButton("取消", null);
        fd.setPositiveButton(btnString, onClickListener);
        fd.show();
    }

    /**
     * 通用alert dialog
     */
    public Dialog showAlertDialog(Activity activity, String title, String message, String title1, View.OnClickListener oklistener, String title2, View.OnClickListener cancellistener) {
        // title1 and oklistener go to the positive button, title2 and cancellistener to the
        // negative one; the new dialog is returned to the caller.
        CustomDialog fd = new CustomDialog(activity, R.style.Dialog, R.layout.customdialog);
        fd.setTitle(title);
        fd.setMessage(message);
        fd.setNegativeButton(title2, cancellistener);
        fd.setPositiveButton(title1, oklistener);
        fd.show();
        return fd;
    }

    /**
     * The dialog is created with the activity passed and is reused on later calls from the same
     * activity. A call from a different activity creates a new dialog.
     */
    public Dialog showAlertDialog(Activity activity, String title, String message, String title1, View.OnClickListener oklistener, String title2, View.OnClickListener cancellistener, boolean canCancel) {
        // Besides the cases in the comment above, a new dialog is also built when the tracked
        // activity has been collected, since get() then returns null.
        if (customDialog == null || customDialogActivity == null || customDialogActivity.get() != activity) {
            customDialog = new CustomDialog(activity, R.style.Dialog, R.layout.customdialog);
            customDialogActivity = new WeakReference<Activity>(activity);
        }
        // Both cancel settings are written on every call because the dialog is reused, so the
        // choice made by an earlier call must be overwritten.
        if (!canCancel) {
            customDialog.setCanceledOnTouchOutside(false);// 禁止点击关闭dialog
            customDialog.setCancelable(false);// 禁止返回关闭
        } else {
            customDialog.setCanceledOnTouchOutside(true);
            customDialog.setCancelable(true);
        }
        customDialog.setTitle(title);
        customDialog.setMessage(message);
        customDialog.setNegativeButton(title2, cancellistener);
        customDialog.setPositiveButton(title1, oklistener);
        customDialog.show();
        return customDialog;
    }

    /**
     * 通用alert dialog
     */
    public void showAlertDialog(Activity activity, String title, String message, String title1, View.OnClickListener oklistener) {
        CustomDialog fd = new CustomDialog(activity, R.style.Dialog, R.layout.customdialog);
        fd.setTitle(title);
        fd.setMessage(message);
        fd.setNegativeButton(title1, oklistener);
        fd.setPositiveButton("取消", null);
        fd.show();
    }

    /**
     * 进度条
     */
    public ProgressDialog showProgressDialog(ProgressDialog progressDialog, Activity context, String message) {
        // A null argument gets a new dialog bound to context; otherwise the passed dialog is
        // reconfigured, so callers keep the returned value and pass it back next time.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        // Avoids calling show on a dialog that is already visible, while its message is still
        // updated.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        return progressDialog;
    }

    /**
     * Every caller gets the same instance, so customDialog and customDialogActivity are shared
     * across all of them.
     */
    public static ActivityHelper getInstance() {
        return sInstance;
    }

    public static void startNFCSetting(@NonNull Activity activity) {
        try {
            // startActivity throws ActivityNotFoundException when no activity handles the NFC
            // settings action; any exception is logged as a warning and the method returns.
            activity.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
        } catch (Exception e) {
            Log.w("Exception", e.getLocalizedMessage(), e);
        }
    }

    public static void startMain(Activity activity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above it are
        // finished and it comes to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void startLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // SINGLE_TOP keeps a second LoginActivity from being created when one is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivity(intent);
    }


    public static void startPay(Activity activity, String type) {
    }

    public static void startCardChanger(Activity activity) {
        // Only shows a toast; no screen is opened.
        ToastUtil.getInstance(activity,"卡充值").showToast();
    }


}
