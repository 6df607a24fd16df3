/*
 * NumberPicker that shows a list of strings as its values, each index mapping to one list entry.
 * When the picker's value changes, the entry's text is reported to the listener.
 */
package com.syrifen.cloudcard.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts; the listener hears each text selected.
 */
public class PickerView extends NumberPicker {
    private List<String> data = new ArrayList<>();
    private onSelectListener listener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener != null) {
                    listener.onSelect(getCurrentSelectText());
                }
            }
        });
    }

    public void setData(List<String> texts, int selected) {
        data = new ArrayList<>(texts);
        // Clears the old labels before the range changes, so the picker never holds labels that do
        // not match the new range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(data.size() - 1, 0));
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
        // Clamps the selection into the list: selected 7 with three texts gives 2, and an empty
        // list gives 0.
        setValue(Math.max(0, Math.min(selected, data.size() - 1)));
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    public String getCurrentSelectText() {
        // Returns an empty string when there is no data.
        return data.isEmpty() ? "" : data.get(getValue());
    }
}
