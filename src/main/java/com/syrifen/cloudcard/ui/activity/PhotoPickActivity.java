/*
 * Lists the paths of the device's images, newest first, in a multiple-choice list. A check is
 * undone when it goes past the maximum from the intent. The done button returns the checked paths,
 * in list order, as a string list extra and finishes. Paths are read once in onCreate.
 */
package com.syrifen.cloudcard.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.syrifen.cloudcard.ui.R;

import java.util.ArrayList;

/**
 * The gallery for feedback photos: the device's images, up to "max_select_count" of them
 * checked; done returns their paths as "select_result".
 */
public class PhotoPickActivity extends Activity {
    public static final String EXTRA_MAX = "max_select_count";
    public static final String EXTRA_RESULT = "select_result";
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra at most 1 image can be checked.
        final int max = getIntent().getIntExtra(EXTRA_MAX, 1);
        // The cursor is closed by try-with-resources even when reading fails; only the file path
        // column is asked for.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty, so done then returns an empty list.
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap has already toggled the item, so a count above max means this tap just
                // went over it. Example: max 3, three checked, a fourth tap gives 4 > 3, so that
                // item is unchecked again and the toast shows.
                if (list.getCheckedItemCount() > max) {
                    list.setItemChecked(position, false);
                    Toast.makeText(PhotoPickActivity.this, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                }
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button done = new Button(this);
        done.setText(R.string.ok);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Walks the rows in list order, so the result follows the newest-first order and
                // not the order of the taps.
                ArrayList<String> chosen = new ArrayList<>();
                for (int i = 0; i < paths.size(); i++) {
                    if (list.isItemChecked(i)) {
                        chosen.add(paths.get(i));
                    }
                }
                // Always RESULT_OK, even when nothing is checked.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, chosen));
                finish();
            }
        });
        root.addView(done);
        setContentView(root);
    }
}
