/*
 * Rotates a TextView's text through a list, one item every 250 ms, on the main thread.
 * startAniming shows the next item. The overridden setText then posts a delayed task that calls
 * setText with the following item, so the loop keeps itself going while animing is set. Stopping
 * or detaching removes pending tasks, and reattaching while animing restarts the loop.
 */
package com.alipay.mobile.scan.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

public class CirclePlayTextView extends TextView {

    private List<CharSequence> advs;
    /**
     * Index of the shown item; -1 means none yet, so the first advance lands on 0.
     */
    private int curPos = -1;
    private boolean animing;
    private Handler handler;
    private BufferType storeBufferType = BufferType.NORMAL;

    public CirclePlayTextView(Context context) {
        super(context);
        init();
    }
    public CirclePlayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CirclePlayTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        handler = new Handler(Looper.getMainLooper());
    }

    public void startAniming(){
        if(advs == null || advs.size() <= 0)
            return;
        // Calls from any other thread are ignored silently.
        if(Looper.getMainLooper() != Looper.myLooper())
            return;
        animing = true;
        // Wraps around the list: with 3 items, curPos goes -1, 0, 1, 2, 0.
        curPos = ((curPos + 1) % advs.size());
        setText(advs.get(curPos),storeBufferType);
    }

    public void stopAniming(){
        if(Looper.getMainLooper() != Looper.myLooper())
            return;
        animing = false;
        // Dropping queued tasks ends the loop, since only those tasks advance the text.
        handler.removeCallbacksAndMessages(null);
        curPos = -1;
    }

    public void setAdvs(List<CharSequence> advs){
        this.advs = advs;
    }

    public void clearAdvs(){
        if(this.advs != null){
            this.advs.clear();
        }
    }

    @Override
    public void setText(final CharSequence text, final BufferType type) {
        Log.d("CircleTextView", "setText(" + text + ", " + type + ")");
        // Kept so startAniming and reattachment reuse the last buffer type.
        storeBufferType = type;
        super.setText(text, type);
        if(animing && advs != null && !advs.isEmpty()){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list may have been cleared since posting, so an empty list ends the loop
                    // here.
                    if(advs == null || advs.isEmpty())
                        return;
                    curPos = ((curPos + 1) % advs.size());
                    setText(advs.get(curPos), type);
                }
            }, 250);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(animing && advs != null && !advs.isEmpty()){
            // Removing queued tasks first keeps a single rotation chain rather than starting a
            // second one.
            handler.removeCallbacksAndMessages(null);
            setText(getText(), storeBufferType);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

}
