/*
 * Flattens the located city, the hot cities and the letter-grouped cities into one ListView
 * sequence of section headers, grid rows and plain city rows. The constructor counts the rows and
 * builds a position index once. sectionTitles marks header rows, sectionPositions maps a blade
 * label to its header row, and sectionOffsets lists letter-header rows for binary search. getView
 * reads only that index, so the lists must keep their sizes after construction; only the located
 * city's fields are refreshed in place. Taps reach the activity through OnCitySelectedListener.
 */
package com.mpaas.tinyapi.city.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.TextView;

import com.mpaas.commonbiz.R;
import com.mpaas.mas.adapter.api.MPLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityDataAdapter extends BaseAdapter {
    private final Context context;
    private final City locatedCity;
    private final List<City> hotCities;
    private final Map<String, List<City>> cities;
    private final List<String> initialLetters;
    private int count;
    /**
     * Holds letter-header rows in ascending order, padded with Integer.MAX_VALUE so that binary
     * search stays valid over unused slots.
     */
    private final int[] sectionOffsets;
    private int cellWidth = 0;

    private final Map<Integer, String> sectionTitles = new HashMap<Integer, String>();
    private final Map<String, Integer> sectionPositions = new HashMap<String, Integer>();
    private OnCitySelectedListener listener;

    /**
     * initialLetters must hold one extra label for each non-null locatedCity and hotCities,
     * because those are subtracted when sizing sectionOffsets; cities must be non-null for
     * buildSectionIndex.
     */
    public CityDataAdapter(Context context, City locatedCity, List<City> hotCities, List<String> initialLetters, Map<String, List<City>> cities)
    {
        this.context = context;
        this.locatedCity = locatedCity;
        this.hotCities = hotCities;
        this.cities = cities;
        this.initialLetters = initialLetters;
        this.count = computeCount();

        int sectionCount = initialLetters.size();
        if (locatedCity != null) {
            sectionCount--;
        }
        if (hotCities != null) {
            sectionCount--;
        }
        sectionOffsets = new int[sectionCount];
        buildSectionIndex();
    }

    /**
     * Each fixed section adds a title row and one grid row, and each letter adds a header plus its
     * cities. Example: located and hot shown, A with 3 cities and B with 2, gives 2 + 2 + 2 + 5 =
     * 11 rows.
     */
    private int computeCount() {
        int count = 0;
        if (locatedCity != null) {
            // title + cell
            count += 2;
        }
        if (hotCities != null) {
            // title + cell
            count += 2;
        }
        if (cities != null) {
            count += cities.keySet().size();
            for(List<City> cityList : cities.values()) {
                count += cityList.size();
            }
        }
        return count;
    }

    /**
     * Walks the sections in display order, advancing sectionPos by 2 for a fixed section and by
     * cities + 1 for a letter. Labels without a cities key, such as the fixed-section labels, are
     * skipped in the loop.
     */
    private void buildSectionIndex() {
        int sectionPos = 0;
        if (locatedCity != null) {
            this.sectionTitles.put(0, "你所在的地区");
            this.sectionPositions.put("当前", 0);
            sectionPos += 2;
        }
        if (hotCities != null) {
            this.sectionTitles.put(sectionPos, "热门城市");
            this.sectionPositions.put("热门", sectionPos);
            sectionPos += 2;
        }
        int i = 0;
        for (String letter : initialLetters) {
            if (cities.containsKey(letter)) {
                sectionTitles.put(sectionPos, letter);
                sectionPositions.put(letter, sectionPos);
                sectionOffsets[i++] = sectionPos;
                List<City> cities = this.cities.get(letter);
                sectionPos += cities.size() + 1;
            }
        }
        // Trailing slots left by skipped labels get MAX_VALUE so the array stays sorted.
        Arrays.fill(sectionOffsets, i, sectionOffsets.length, Integer.MAX_VALUE);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Header and city-row views are recycled and rebound through their VH tag.
        if (convertView == null || viewType == 1)
        {
            LayoutInflater inflater = LayoutInflater.from(context);

            if (viewType == 0) {
                convertView = inflater.inflate(R.layout.item_section, parent, false);
                VH vh = new VH();
                vh.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(vh);
            }
            else if (viewType == 2) {
                convertView = inflater.inflate(R.layout.item_city, parent, false);
                VH vh = new VH();
                vh.textView = (TextView) convertView.findViewById(R.id.city);
                convertView.setTag(vh);
            }
            else if (viewType == 1) {
                // A grid's cells are fixed when it is inflated, so a grid is built for each call.
                // The located city's label is refreshed below.
                if (isHotCitiesPosition(position)) {
                    convertView = createGridView(parent, hotCities);
                }
                else {
                    convertView = createGridView(parent, Collections.singletonList(locatedCity));
                }
            }
        }
        if (viewType == 0) {
            String section = getSectionTitle(position);
            ((VH) convertView.getTag()).textView.setText(section);
        }
        else if (viewType == 2) {
            // Null means the position hit a header offset, so the row is left unbound.
            final City city = getCityAt(position);
            if (city != null) {
                ((VH) convertView.getTag()).textView.setText(city.name);
                // The listener captures this city, so it is replaced on every bind to match the
                // recycled row.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispatchCitySelected(city);
                    }
                });
            }
        }
        else if (viewType == 1) {
            // Only the located city's single cell is relabelled, because its name changes while
            // locating.
            if (isLocatedCityPosition(position)) {
                GridLayout gridLayout = (GridLayout) convertView.findViewById(R.id.gridLayout);
                View view = gridLayout.getChildAt(0);
                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setText(locatedCity.name);
            }
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 -> section view
        // 1 -> grid view
        // 2 -> city row
        return isSectionHeader(position) ? 0 : (!isHotCitiesPosition(position) && !isLocatedCityPosition(position) ? 2 : 1);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    private boolean isSectionHeader(int pos) {
        return sectionTitles.containsKey(pos);
    }

    private String getSectionTitle(int pos) {
        return sectionTitles.get(pos);
    }

    /**
     * The hot grid follows its title, which sits at 0, or at 2 when it comes after the located
     * title and grid.
     */
    private boolean isHotCitiesPosition(int pos) {
        if (this.locatedCity == null) {
            return this.hotCities != null && pos == 1;
        }
        else {
            return this.hotCities != null && pos == 3;
        }

    }

    /**
     * A search hit is a header row. A miss gives an insertion point whose previous entry is this
     * row's header. Example: with headers at 4 and 8, pos 6 returns -2, giving insertion point 1,
     * header 4 and index 6 - 4 - 1 = 1, the second city under that letter.
     */
    private City getCityAt(int pos) {
        int p = Arrays.binarySearch(sectionOffsets, pos);
        if (p >= 0) {
            return null;
        }
        else {
            int section = sectionOffsets[-p - 1 - 1];
            int idxInSection = pos - section - 1;
            MPLogger.debug("Adapter", "pos " + pos + " section " + section + " idx " + idxInSection);
            return cities.get(sectionTitles.get(section)).get(idxInSection);
        }
    }

    private boolean isLocatedCityPosition(int pos) {
        return locatedCity != null && pos == 1;
    }

    /**
     * Unknown labels jump to the top row.
     */
    public final int getSectionPosition(String section) {
        return sectionPositions.containsKey(section) ? sectionPositions.get(section) : 0;
    }

    public class VH {
        public TextView textView;
    }

    public interface OnCitySelectedListener {
        public void onCitySelected(City city);
    }

    /**
     * Uses size / 3 + 1 rows, so 7 cities take 3 rows and 6 cities also get 3. A zero cellWidth
     * keeps the cell layout's own width.
     */
    private View createGridView(ViewGroup parent, List<City> cities) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.item_hotcities, parent, false);
        GridLayout gridLayout = (GridLayout) convertView.findViewById(R.id.gridLayout);
        gridLayout.setColumnCount(3);
        gridLayout.setUseDefaultMargins(true);
        gridLayout.setRowCount(cities.size() / 3 + 1);
        for(final City city : cities) {
            View v = inflater.inflate(R.layout.item_hot_city, parent, false);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dispatchCitySelected(city);
                }
            });
            TextView tv = (TextView) v.findViewById(R.id.text);
            if (cellWidth != 0) {
                tv.getLayoutParams().width = cellWidth;
            }
            tv.setText(city.name);
            gridLayout.addView(v);
        }
        return convertView;
    }

    /**
     * Selections are dropped until a listener is set.
     */
    private void dispatchCitySelected(City city) {
        if (listener != null) {
            listener.onCitySelected(city);
        }
    }

    public final void setOnCitySelectedListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    // width applied to grid cells; 0 keeps the layout's own width
    public final void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }
}
