package com.alipay.android.phone.inside.api.model.buscode;

/**
 * Stand-in for the Alipay "inside" bus_gen_code request.
 */
public class BusGenModel extends BusModel {
    public BusGenModel() {
        super("bus_gen_code");
    }
}
