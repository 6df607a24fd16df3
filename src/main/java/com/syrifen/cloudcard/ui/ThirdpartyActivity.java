/*
 * Shows the third-party account binding screen. Binding state comes from openId, which is the
 * empty string here, so bind is false and the label reads "未绑定". Tapping the first row then opens
 * a progress dialog and calls authV2 from the base class; when bound, the tap only shows a toast.
 * updateView recomputes the state and label the same way.
 */
package com.syrifen.cloudcard.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ThirdpartyActivity extends ThirdpartyActivityBase {

    private boolean bind = false;
    private TextView mBindeTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thirdparty);

        View view = findViewById(R.id.go_back);
        if (view != null)
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        String openId = "";
        // bind is true only for a non-empty openId; with "" it is false.
        bind = !TextUtils.isEmpty(openId);

        view = findViewById(R.id.layout_item1);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bind) {
                    // The dialog returned by showProgressDialog is stored in mProgressDialog and
                    // then passed to authV2.
                    mProgressDialog = ActivityHelper.getInstance().showProgressDialog(mProgressDialog, ThirdpartyActivity.this, "");
                    authV2(ThirdpartyActivity.this, mProgressDialog);
                } else {
                    Toast.makeText(ThirdpartyActivity.this,"已经绑定",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mBindeTextView = (TextView) findViewById(R.id.tv_user_bind);
        mBindeTextView.setText(bind?"已关联":"未绑定");
    }

    /**
     * Runs the base class update first, then sets bind and the label again from openId.
     */
    @Override
    protected void updateView() {
        super.updateView();
        String openId = "";
        bind = !TextUtils.isEmpty(openId);
        mBindeTextView.setText(bind?"已关联":"未绑定");
    }
}
