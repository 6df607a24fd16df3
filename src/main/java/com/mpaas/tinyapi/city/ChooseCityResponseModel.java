/*
 * Picker result keyed by service id; backing out sends selected false with no city.
 */
package com.mpaas.tinyapi.city;

import com.mpaas.tinyapi.ResponseModel;
import com.mpaas.tinyapi.city.view.City;

public class ChooseCityResponseModel extends ResponseModel {

    public ChooseCityResponseModel(String serviceId) {
        super(serviceId);
    }

    public boolean selected;
    public City city;

}
