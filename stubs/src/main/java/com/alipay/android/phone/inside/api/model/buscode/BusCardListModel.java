package com.alipay.android.phone.inside.api.model.buscode;

/**
 * Stand-in for the Alipay "inside" bus_card_list request.
 */
public class BusCardListModel extends BusModel {
    public BusCardListModel() {
        super("bus_card_list");
    }
}
