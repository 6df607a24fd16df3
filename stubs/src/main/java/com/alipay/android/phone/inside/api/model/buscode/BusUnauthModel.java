package com.alipay.android.phone.inside.api.model.buscode;

/**
 * Stand-in for the Alipay "inside" bus_unauth request.
 */
public class BusUnauthModel extends BusModel {
    public BusUnauthModel() {
        super("bus_unauth");
    }
}
