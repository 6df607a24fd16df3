/*
 * Shows an out-of-service screen whose title is taken from the launching intent's "title" extra;
 * the back button acts like the system back key.
 */
package com.syrifen.cloudcard.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrifen.cloudcard.ui.base.BaseActivity;

public class OutOfServiceActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_of_service);
        View backImgv = findViewById(R.id.go_back);
        backImgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView textView = (TextView)findViewById(R.id.tv_title);
        // If the extra is missing, the title is set to null, which a TextView shows as empty.
        textView.setText(getIntent().getStringExtra("title"));
    }
}
