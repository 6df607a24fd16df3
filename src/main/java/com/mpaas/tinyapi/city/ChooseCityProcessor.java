/*
 * Turns a choose-city request into a launch of CitySelectActivity and relays the activity's answer
 * back. process copies the service id and the request options into intent extras that the activity
 * reads. The activity later calls respond on the shared instance it gets from getInstance.
 */
package com.mpaas.tinyapi.city;

import android.content.Context;
import android.content.Intent;

import com.mpaas.tinyapi.RequestEntity;
import com.mpaas.tinyapi.RequestProcessor;
import com.mpaas.tinyapi.RequestType;
import com.mpaas.tinyapi.city.view.CitySelectActivity;

public class ChooseCityProcessor extends RequestProcessor {

    private static ChooseCityProcessor instance;

    public static ChooseCityProcessor getInstance() {
        if (instance == null) {
            instance = new ChooseCityProcessor();
        }
        return instance;
    }

    private ChooseCityProcessor() {

    }

    @Override
    public final boolean process(Context context, RequestEntity entity) {
        // Other request types are declined with false, and nothing is launched.
        if (entity.getType() != RequestType.CHOOSE_CITY) {
            return false;
        }
        // A CHOOSE_CITY entity must carry a ChooseCityRequestModel, or this cast throws.
        ChooseCityRequestModel requestModel = (ChooseCityRequestModel) entity.getRequestModel();
        Intent intent = new Intent(context, CitySelectActivity.class);
        intent.putExtra("serviceId", entity.getServiceId());
        intent.putExtra("showHotCities", requestModel.showHotCities);
        intent.putExtra("showLocatedCity", requestModel.showLocatedCity);
        // Null JSON is left out, so the activity finds no extra and falls back to its bundled city
        // data.
        if (requestModel.hotCities != null) {
            intent.putExtra("hotCities", requestModel.hotCities);
        }
        if (requestModel.cities != null) {
            intent.putExtra("cities", requestModel.cities);
        }

        intent.putExtra("setLocatedCity", requestModel.setLocatedCity);
        context.startActivity(intent);
        return true;
    }

    public final void respond(ChooseCityResponseModel response) {
        super.sendResponse(response);
    }

}
