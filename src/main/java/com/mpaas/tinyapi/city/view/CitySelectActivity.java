/*
 * Shows the city picker and reports the choice through ChooseCityProcessor. onCreate reads flags
 * and optional custom JSON from the intent, loads the bundled cities.json asset and builds the
 * adapter. The adapter is attached to the list only when a layout pass reports a new list width.
 * The located city object is shared with the adapter and updated in place, either by a one-shot
 * location request or by a local setLocatedCity broadcast, followed by notifyDataSetChanged.
 * Picking a city or pressing back sends a response and closes the screen.
 */
package com.mpaas.tinyapi.city.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.framework.app.ui.BaseFragmentActivity;
import com.alipay.mobile.nebula.util.H5Utils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mpaas.commonbiz.R;
import com.mpaas.mas.adapter.api.MPLogger;
import com.mpaas.tinyapi.city.ChooseCityProcessor;
import com.mpaas.tinyapi.city.ChooseCityResponseModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CitySelectActivity extends BaseFragmentActivity {

    private CityDataAdapter adapter;
    /**
     * Shared by identity with the adapter's located-city grid, so the selection listener
     * recognises a tap on it with ==.
     */
    private City locatedCity = new City();
    private AMapLocationClient locationClient;
    /**
     * Only these labels are read from the data as letter sections, and they appear in this order.
     */
    private String[] letters = new String[] {
            "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    private String serviceId;
    private ListView listView;

    /**
     * These defaults match the defaults used in readIntentFlags.
     */
    private boolean showHotCities = true;
    private boolean showLocatedCity = true;
    private boolean setLocatedCity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_select);
        listView = (ListView) findViewById(R.id.list);

        locatedCity.name = getString(R.string.locate_in_progress);

        // Recomputes the grid cell width whenever the list width changes. Three cells with a 6dp
        // margin on each side, plus 16dp of list margin, are taken off before dividing by 3. If
        // those convert to 108px and 48px, a 1080px list gives (1080 - 108 - 48) / 3 = 308.
        // Setting the adapter again makes the list rebuild its grid rows at the new width.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = listView.getWidth();
                if (width != lastWidth) {
                    lastWidth = width;
                    int itemMargin = H5Utils.dip2px(getApplicationContext(), 6) * (3 * 2);
                    int listMargin = H5Utils.dip2px(getApplicationContext(), 16);
                    int cellWidth = (width - itemMargin - listMargin) / 3;
                    if (adapter != null) {
                        adapter.setCellWidth(cellWidth);
                        listView.setAdapter(adapter);
                    }

                }
            }
        });

        // register on broadcast receiver to handle setLocated city event
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.mpaas.internal.setLocatedCity");
        // Lets a local broadcast replace the located city's name and adcode while the picker is
        // open.
        LocalBroadcastManager.getInstance(this).registerReceiver(cityReceiver, intentFilter);

        Intent intent = getIntent();
        readIntentFlags(intent);
        serviceId = intent.getStringExtra("serviceId");
        JSONArray jHotCities = parseHotCities(intent);
        Map<String, List<City>> customCities = parseCustomCities(intent);
        String strCities = loadCitiesJson();
        // No adapter is built when the asset is missing or empty.
        if (!TextUtils.isEmpty(strCities)) {
            JSONObject j = JSON.parseObject(strCities);
            // Hot cities from the intent take priority; the bundled hot array is used only when
            // the intent had none or its JSON failed to parse.
            if (jHotCities == null && j.containsKey("hot")) {
                jHotCities = j.getJSONArray("hot");
            }
            buildAdapter(j, jHotCities, customCities);
        }
        if (showLocatedCity) {
            startLocation();
        }
    }

    /**
     * Returns null when no custom JSON was passed or it fails to parse, which makes buildAdapter
     * use the bundled letters instead.
     */
    private Map<String, List<City>> parseCustomCities(Intent intent) {
        String citiesData = intent != null ? intent.getStringExtra("cities") : null;
        if (citiesData == null) {
            return null;
        }
        else {
            try {
                List<City> cities = JSON.parseArray(citiesData, City.class);
                // sort before creating
                Collections.sort(cities, new Comparator<City>() {
                    @Override
                    public int compare(City o1, City o2) {
                        if (o1.pinyin == null && o2.pinyin == null) {
                            return 0;
                        }
                        else if (o1.pinyin == null) {
                            return -1;
                        }
                        else if (o2.pinyin == null) {
                            return 1;
                        }
                        else {
                            return o1.pinyin.compareToIgnoreCase(o2.pinyin);
                        }
                    }
                });
                Map<String, List<City>> result = new HashMap<String, List<City>>();
                for(City city : cities) {
                    // Cities without pinyin cannot be filed under a letter and are dropped.
                    if (city.pinyin == null || city.pinyin.isEmpty()) {
                        continue;
                    }
                    String spell = city.pinyin;

                    // convert to upper case and get first char as letter;
                    String letter = String.format("%c", spell.charAt(0)).toUpperCase();
                    if (!result.containsKey(letter)) {
                        result.put(letter, new ArrayList<City>());
                    }
                    result.get(letter).add(city);
                }
                return result;
            } catch (Exception ex) {
                MPLogger.warn("CitySelectActivity", "Error parsing cities");
                return null;
            }
        }
    }

    private static JSONArray parseHotCities(Intent intent) {
        String hotCitiesData = intent.getStringExtra("hotCities");
        if (hotCitiesData == null) {
            return null;
        }
        JSONArray jHotCities = null;
        try {
            jHotCities = JSON.parseArray(hotCitiesData);
        } catch (Exception ex) {
            MPLogger.warn("CitySelectActivity", "Error parsing hotCities from Intent");
        }
        return jHotCities;
    }

    /**
     * A null intent keeps the field defaults.
     */
    private void readIntentFlags(Intent intent) {
        if (intent != null) {
            showHotCities = intent.getBooleanExtra("showHotCities", true);
            showLocatedCity = intent.getBooleanExtra("showLocatedCity", true);
            setLocatedCity = intent.getBooleanExtra("setLocatedCity", false);
        }
    }

    /**
     * Builds the sections in A to Z order from the custom map when one is given, otherwise from
     * the bundled object's letter arrays. Custom data replaces the bundled letters entirely, even
     * for letters it lacks. The fixed labels are inserted at index 0, hot first and then located,
     * so located ends up first, matching the adapter's row order.
     */
    private void buildAdapter(JSONObject j, JSONArray jHotCities, Map<String, List<City>> customCities) {
        List<String> initialLetters = new ArrayList<String>();
        Map<String, List<City>> cities = new HashMap<String, List<City>>();

        for(String letter : letters) {
            if (customCities != null) {
                if (customCities.containsKey(letter)) {
                    cities.put(letter, customCities.get(letter));
                    initialLetters.add(letter);
                }
            }
            else if (j.containsKey(letter)) {
                List<City> cityList = new ArrayList<City>();
                cities.put(letter, cityList);
                JSONArray jsonArray = j.getJSONArray(letter);
                for(int i = 0; i < jsonArray.size(); i++) {
                    City city = jsonArray.getObject(i, City.class);
                    cityList.add(city);
                }
                initialLetters.add(letter);
            }
        }
        List<City> hotCities = null;

        // Hot cities appear only when enabled and non-empty; otherwise hotCities stays null and
        // the adapter omits that section.
        if (showHotCities && jHotCities != null && jHotCities.size() > 0) {
            hotCities = new ArrayList<City>();
            for(int i = 0; i < jHotCities.size(); i++) {
                City city = jHotCities.getObject(i, City.class);
                hotCities.add(city);
            }
            initialLetters.add(0, "热门");
        }

        if (showLocatedCity) {
            initialLetters.add(0, "当前");
        }

        adapter = new CityDataAdapter(this, showLocatedCity ? locatedCity : null, hotCities, initialLetters, cities);
        adapter.setOnCitySelectedListener(new CityDataAdapter.OnCitySelectedListener() {
            @Override
            public void onCitySelected(City city) {
                // An unresolved located city still shows a status label, so a tap retries location
                // instead of answering.
                if (city == locatedCity && locatedCity.adcode == null) {
                    // located city not resolved yet: show locating and retry
                    locatedCity.name = getString(R.string.locate_in_progress);
                    adapter.notifyDataSetChanged();
                    startLocation();
                }
                else {
                    ChooseCityResponseModel response = new ChooseCityResponseModel(serviceId);
                    response.selected = true;
                    response.city = city;
                    ChooseCityProcessor.getInstance().respond(response);
                    finish();
                }
            }
        });


        String[] ss = new String[initialLetters.size()];
        setupBladeView(initialLetters.toArray(ss));
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the unselected response then tells the caller the
        // picker was dismissed.
        super.onBackPressed();
        ChooseCityResponseModel response = new ChooseCityResponseModel(serviceId);
        response.selected = false;
        ChooseCityProcessor.getInstance().respond(response);
    }

    private void setupBladeView(String[] ss) {
        BladeView bladeView = (BladeView) findViewById(R.id.blade);
        bladeView.setLetters(ss);
        bladeView.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Unknown labels map to row 0.
                int pos = adapter.getSectionPosition(s);
                listView.setSelection(pos);
            }
        });
    }

    /**
     * Reads the whole asset in 8 KB chunks and returns null on a read failure. toString decodes
     * with the platform default charset.
     */
    private String loadCitiesJson() {
        InputStream stream = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            stream = getAssets().open("cities.json");
            byte[] bytes = new byte[8192];
            int cnt;
            while ((cnt = stream.read(bytes)) != -1) {
                bos.write(bytes, 0, cnt);
            }
            return bos.toString();
        } catch (IOException ex) {
            MPLogger.debug("CitySelectActivity", "exception in reading cities data");
        }
        finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                bos.close();
            }
            catch (Exception ignored) {
                MPLogger.debug("CitySelectActivity", "exception in closing streams");
            }
        }
        return null;
    }

    /**
     * Starts at 0 so that the first layout with a real width attaches the adapter.
     */
    private int lastWidth = 0;
    private BroadcastReceiver cityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MPLogger.info("CitySelectActivity", "received setLocatedCity event");
            String action = intent.getAction();
            if ("com.mpaas.internal.setLocatedCity".equals(action)) {
                String id = intent.getStringExtra("locatedCityId");
                // Events without an id leave the located city unchanged.
                if (id == null) {
                    MPLogger.info("CitySelectActivity", "invalid locatedCityId " + id);
                }
                else {
                    locatedCity.name = intent.getStringExtra("locatedCityName");
                    String code = intent.getStringExtra("locatedCityAdCode");
                    // An empty adcode keeps the previous one; with none, a tap on the located city
                    // still retries location.
                    if (!TextUtils.isEmpty(code)) {
                        locatedCity.adcode = code;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private void fireLocationComplete(City city) {
        // The completion broadcast is sent only when the request set setLocatedCity.
        if (!setLocatedCity) {
            MPLogger.info("CitySelectActivity", "Not firing located complete event");
            return;
        }
        // Each completion event carries a short random id, the first 8 characters of a UUID.
        String id = UUID.randomUUID().toString().substring(0, 8);
        Intent intent = new Intent();
        intent.setAction("com.mpaas.internal.location.complete");
        intent.putExtra("id", id);
        intent.putExtra("adcode", city.adcode);
        intent.putExtra("longitude", city.longitude);
        intent.putExtra("latitude", city.latitude);
        intent.putExtra("serviceId", this.serviceId);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Requests one location with the address included. Any previous client is destroyed first, so
     * a retry does not leave an older client running.
     */
    private void startLocation() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(this);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // On failure the adcode keeps its earlier value, so an unresolved city stays
                // tappable for another attempt.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    locatedCity.adcode = aMapLocation.getAdCode();
                    locatedCity.name = aMapLocation.getCity();
                    locatedCity.latitude = aMapLocation.getLatitude();
                    locatedCity.longitude = aMapLocation.getLongitude();

                    fireLocationComplete(locatedCity);
                }
                else {
                    locatedCity.name = getString(R.string.location_failure);
                }

                adapter.notifyDataSetChanged();
                // Stops the client after the first result, since only one fix is wanted.
                locationClient.stopLocation();
            }
        });
        locationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the location client and unregisters the receiver, undoing what
        // onCreate and startLocation set up.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cityReceiver);
    }
}
