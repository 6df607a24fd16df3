package com.mpaas.tinyapi.city;

import com.mpaas.tinyapi.RequestModel;
import com.mpaas.tinyapi.RequestType;

/**
 * Options for the city picker. ChooseCityProcessor copies each field into an Intent extra of the
 * same name.
 */
public class ChooseCityRequestModel extends RequestModel {

    public ChooseCityRequestModel() {
        super(RequestType.CHOOSE_CITY);
    }

    /**
     * Show the hot cities section
     */
    public boolean showHotCities;

    /**
     * Show the located city section
     */
    public boolean showLocatedCity;

    /**
     * Custom hot cities as JSON, if not provided, hot cities are read from the bundled data
     */
    public String hotCities;

    /**
     * Custom cities as JSON, if not provided, cities are read from the bundled data
     */
    public String cities;

    /**
     * If set to true, a location complete broadcast is sent when the city is located
     */
    public boolean setLocatedCity;
}
