/*
 * Exercises the map mini-app end to end under Robolectric. An H5 bus page is opened, an openMap
 * call carrying a centre point and a marks array is dispatched through it, and the started map
 * screen is built from the caught intent. The tests then read the AMap camera and the on-screen
 * markers. They cover the centre, the marker titles, closing by back, a second open after the
 * first is destroyed, and an empty marks array.
 */
package com.syrifen.cloudcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.h5container.service.H5PageImpl;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.syrifen.mobile.amap.ui.AppResources;
import com.syrifen.mobile.amap.ui.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The map mini-app, opened by openMap through the H5 container. */
@RunWith(RobolectricTestRunner.class)
public class MapMiniAppTest {
    private H5PageImpl page;

    @Before
    public void setUp() throws Exception {
        // The test backend on port 18080 serves the bus page that openBusPage loads.
        Backend.start(18080);
        page = Screens.openBusPage();
    }

    private ActivityController<MapActivity> openMap(String marks) throws Exception {
        // The marks JSON is spliced in raw, so each test passes an array literal, including an
        // empty one.
        page.dispatch("openMap", JSONObject.parseObject("{\"longitude\":\"107.24\",\"latitude\":\"34.36\",\"marks\":" + marks + "}"), null);
        // The intent the openMap handler starts is caught and the map activity is built from it
        // and driven through setup.
        return Robolectric.buildActivity(MapActivity.class, Screens.nextScreen(MapActivity.class)).setup();
    }

    /**
     * Collects the titles of the markers the map has on screen, which are the marks' names.
     */
    private static List<String> titles(AMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    public void openMapCentresOnThePointWithTheMarksAndBackCloses() throws Exception {
        MapActivity map = openMap("[{\"lat\":34.36,\"lng\":107.24,\"name\":\"宝鸡站\"},{\"lat\":34.3602,\"lng\":107.2402,\"name\":\"渭滨\"}]").get();
        AMap aMap = ((MapView) map.findViewById(AppResources.Id.map)).getMap();
        // A tolerance of 1e-4 degrees allows for floating-point drift in the camera target.
        assertEquals(34.36, aMap.getCameraPosition().target.latitude, 1e-4);
        assertEquals(107.24, aMap.getCameraPosition().target.longitude, 1e-4);
        assertTrue(titles(aMap).containsAll(java.util.Arrays.asList("宝鸡站", "渭滨")));
        // Exactly two titles means no extra marker besides the two marks.
        assertEquals(2, titles(aMap).size());
        map.findViewById(AppResources.Id.rl_back).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void aSecondOpenMapAfterTheMapClosedShowsItsOwnMarks() throws Exception {
        ActivityController<MapActivity> first = openMap("[{\"lat\":34.36,\"lng\":107.24,\"name\":\"宝鸡站\"}]");
        first.get().findViewById(AppResources.Id.rl_back).performClick();
        // The first map is fully destroyed before the second open, so any marks kept past its
        // lifetime would show up in the second map.
        first.pause().stop().destroy();
        MapActivity second = openMap("[{\"lat\":34.3602,\"lng\":107.2402,\"name\":\"渭滨\"}]").get();
        // The second map must hold only its own single mark, not the first one's.
        assertEquals(java.util.Arrays.asList("渭滨"), titles(((MapView) second.findViewById(AppResources.Id.map)).getMap()));
    }

    @Test
    public void emptyMarksOpenTheMapWithNone() throws Exception {
        MapActivity map = openMap("[]").get();
        // An empty marks array still opens the map, with no markers.
        assertEquals(0, titles(((MapView) map.findViewById(AppResources.Id.map)).getMap()).size());
    }
}
