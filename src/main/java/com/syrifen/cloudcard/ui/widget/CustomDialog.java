/*
 * Builds a dialog from a caller-given layout, which must hold TextViews with the ids title,
 * message, post_button and cancel_button. The constructor looks these views up once and hides the
 * negative button. The setters then fill in text and show or hide each view. Either button runs
 * its listener first and then dismisses the dialog.
 */
package com.syrifen.cloudcard.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrifen.cloudcard.ui.R;

/**
 * A dialog of the app's own layout: a title, a message and up to two buttons; a button closes
 * the dialog after its listener runs.
 */
public class CustomDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final TextView positive;
    private final TextView negative;

    public CustomDialog(Context context, int theme, int layout) {
        super(context, theme);
        setContentView(layout);
        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        positive = (TextView) findViewById(R.id.post_button);
        negative = (TextView) findViewById(R.id.cancel_button);
        // Stays hidden until setNegativeButton gives it non-empty text, so a dialog has one button
        // by default.
        negative.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        setButton(positive, text, listener);
    }

    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        setButton(negative, text, listener);
    }

    private void setButton(TextView button, CharSequence text, final View.OnClickListener listener) {
        button.setText(text);
        // Null or empty text hides the button, so passing "" removes it.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Runs even when listener is null, so a button always closes the dialog.
                dismiss();
            }
        });
    }
}
