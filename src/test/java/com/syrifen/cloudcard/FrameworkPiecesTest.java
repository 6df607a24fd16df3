package com.syrifen.cloudcard;

import static com.syrifen.cloudcard.Screens.nextScreen;
import static com.syrifen.cloudcard.Screens.open;
import static com.syrifen.cloudcard.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.mpaas.commonbiz.R;
import com.mpaas.tinyapi.RequestEntity;
import com.mpaas.tinyapi.ResponseModel;
import com.mpaas.tinyapi.city.ChooseCityProcessor;
import com.mpaas.tinyapi.city.ChooseCityRequestModel;
import com.mpaas.tinyapi.city.ChooseCityResponseModel;
import com.mpaas.tinyapi.city.view.CitySelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The framework and SDK pieces of the first commit, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkPiecesTest {
    @Test
    public void citySelectAnswersThePickedCity() throws Exception {
        ChooseCityRequestModel request = new ChooseCityRequestModel();
        request.showHotCities = false;
        request.showLocatedCity = false;
        request.cities = "[{\"adcode\":\"610300\",\"name\":\"宝鸡\",\"pinyin\":\"baoji\"},{\"adcode\":\"610100\",\"name\":\"西安\",\"pinyin\":\"xian\"}]";
        final AtomicReference<ResponseModel> answer = new AtomicReference<>();
        android.app.Activity page = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ChooseCityProcessor.getInstance().process(page, new RequestEntity(request,
                new RequestEntity.ResponseListener() {
                    @Override
                    public void onResponse(ResponseModel response) {
                        answer.set(response);
                    }
                }));
        CitySelectActivity select = open(nextScreen(CitySelectActivity.class), CitySelectActivity.class);
        final ListView list = (ListView) select.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount() && answer.get() == null; i++) {
            if (adapter.getItemViewType(i) == 2) {
                adapter.getView(i, null, list).performClick();
            }
        }
        ChooseCityResponseModel chosen = (ChooseCityResponseModel) answer.get();
        assertTrue(chosen.selected);
        assertEquals("宝鸡", chosen.city.name);
    }
}
