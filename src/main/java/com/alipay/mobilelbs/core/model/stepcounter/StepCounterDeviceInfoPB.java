/*
 * Records a device's type, id and last record time as a three-field Wire protobuf message tagged 1
 * to 3. The fields start null and are set directly, copied from another instance, or filled
 * through fillTagValue keyed by the TAG_ constants. equals and hashCode both cover all three
 * fields, and the hash is cached in the inherited field.
 */
package com.alipay.mobilelbs.core.model.stepcounter;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;
import com.squareup.wire.ProtoField;

/**
 * 记步的设备信息
 */
public final class StepCounterDeviceInfoPB extends Message {

    public static final Integer DEFAULT_TYPE = 0;
    public static final String DEFAULT_DEVICEID = "";
    public static final Long DEFAULT_LASTRECORDTIME = 0L;

    /**
     * 设备类型
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer type;

    /**
     * 设备id
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String deviceId;

    /**
     * 最后一次记录时间
     */
    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long lastRecordTime;

    public StepCounterDeviceInfoPB() {
    }

    public StepCounterDeviceInfoPB(StepCounterDeviceInfoPB builder) {
        if (builder == null) {
            return;
        }
        this.type = builder.type;
        this.deviceId = builder.deviceId;
        this.lastRecordTime = builder.lastRecordTime;
    }

    /**
     * Casts obj to Integer for tag 1, String for tag 2 and Long for tag 3. A wrong type throws
     * ClassCastException, null clears the field, other tags are ignored, and this is returned for
     * chaining.
     */
    public final StepCounterDeviceInfoPB fillTagValue(final int tag, final Object obj) {
        switch (tag) {
            case 1: {
                this.type = (Integer) obj;
                break;
            }
            case 2: {
                this.deviceId = (String) obj;
                break;
            }
            case 3: {
                this.lastRecordTime = (Long) obj;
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
        if (!(obj instanceof StepCounterDeviceInfoPB)) {
            return false;
        }
        StepCounterDeviceInfoPB other = (StepCounterDeviceInfoPB) obj;
        return equals(type, other.type)
                && equals(deviceId, other.deviceId)
                && equals(lastRecordTime, other.lastRecordTime);
    }

    @Override public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: with type 2 and the others null, result is 2 here, then 74, then 2738,
            // which is then cached.
            result = (type != null ? type.hashCode() : 0);
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (lastRecordTime != null ? lastRecordTime.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    public final static int TAG_TYPE = 1;
    public final static int TAG_DEVICEID = 2;
    public final static int TAG_LASTRECORDTIME = 3;
}
