/*
 * Holds one wireless access point reading as a Wire protobuf message with three optional fields,
 * tagged 1 to 3 in their ProtoField annotations. The fields are public and start null. They are
 * filled directly, by copying another instance, or tag by tag through fillTagValue, whose switch
 * cases match the TAG_ constants. equals and hashCode both cover all three fields, and the hash is
 * cached in the inherited hashCode field.
 */
package com.alipay.mobilelbs.common.service.facade.vo;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;
import com.squareup.wire.ProtoField;

/**
 * Wifi info.
 */
public final class WifiInfoPB extends Message {

    public static final String DEFAULT_SSID = "";
    public static final String DEFAULT_MAC = "";
    public static final Integer DEFAULT_RSSI = 0;

    /**
     * Wifi name.
     */
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String ssid;

    /**
     * Mac address of wifi.
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String mac;

    /**
     * Rssi is signal strength.
     */
    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer rssi;

    public WifiInfoPB() {
    }

    public WifiInfoPB(WifiInfoPB builder) {
        if (builder == null) {
            return;
        }
        this.ssid = builder.ssid;
        this.mac = builder.mac;
        this.rssi = builder.rssi;
    }

    /**
     * Stores obj in the field whose tag number matches and returns this, so calls can be chained.
     * An unknown tag changes nothing, a null obj clears the field, and a value of the wrong type
     * throws ClassCastException.
     */
    public final WifiInfoPB fillTagValue(final int tag, final Object obj) {
        switch (tag) {
            case 1: {
                this.ssid = (String) obj;
                break;
            }
            case 2: {
                this.mac = (String) obj;
                break;
            }
            case 3: {
                this.rssi = (Integer) obj;
                break;
            }
            default:
                break;
        }
        return this;
    }

    @Override public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WifiInfoPB)) {
            return false;
        }
        WifiInfoPB other = (WifiInfoPB) obj;
        return equals(ssid, other.ssid) && equals(mac, other.mac) && equals(rssi, other.rssi);
    }

    @Override public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            result = (ssid != null ? ssid.hashCode() : 0);
            result = result * 37 + (mac != null ? mac.hashCode() : 0);
            // Example: with ssid and mac null and rssi 5, result is 0 after ssid, 0 after mac,
            // then 0*37+5 = 5.
            result = result * 37 + (rssi != null ? rssi.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public final static int TAG_SSID = 1;
    public final static int TAG_MAC = 2;
    public final static int TAG_RSSI = 3;
}
