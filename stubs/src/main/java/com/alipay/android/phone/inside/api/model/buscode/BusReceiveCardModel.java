package com.alipay.android.phone.inside.api.model.buscode;

/**
 * Stand-in for the Alipay "inside" bus_receive_card request.
 */
public class BusReceiveCardModel extends BusModel {
    public BusReceiveCardModel() {
        super("bus_receive_card");
    }
}
