/*
 * Counts down on a button that shows a skip label. When the count ends it opens the city list if
 * no city code is stored, otherwise the home screen, and then closes the current Activity. The
 * caller must call start(), and the context must be an Activity.
 */
package com.syrifen.cloudcard.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

import com.syrifen.cloudcard.api.API;
import com.syrifen.cloudcard.ui.CityListActivity;
import com.syrifen.cloudcard.ui.HomeActivity;

public class AdCountDownTimer extends CountDownTimer {

    private Button button;
    private Context context;

    public AdCountDownTimer(long millisInFuture, long countDownInterval, Button button, Context context) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.context = context;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division floors the seconds, so 2999 ms left shows 跳过 2s.
        this.button.setText("跳过 " + millisUntilFinished / 1000+"s");
    }

    @Override
    public void onFinish() {
        Intent intent;
        try {
            if (TextUtils.isEmpty(API.getRestApi().getCityCode())) {
                intent = new Intent(context, CityListActivity.class);
                intent.putExtra("FINISH_GO_HOME", true);
            } else {
                intent = new Intent(context, HomeActivity.class);
            }
        } catch (Exception e) {
            intent = new Intent(context, HomeActivity.class);
            e.printStackTrace();
        }
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
