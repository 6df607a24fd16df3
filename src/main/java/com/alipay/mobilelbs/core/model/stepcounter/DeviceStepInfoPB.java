/*
 * Describes one step-count record from a device as a Wire protobuf message. It holds a start and
 * end time as 64-bit integers, device identity and version strings, a step count, a calorie value
 * as a double, a daily total, and two integer fields named type and stype. The fields are boxed
 * and start null, and they are set directly, through the copy constructor, or tag by tag through
 * fillTagValue, whose cases follow the TAG_ constants. equals compares all eleven fields, and
 * hashCode folds them into a cached 37-based hash.
 */
package com.alipay.mobilelbs.core.model.stepcounter;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;
import com.squareup.wire.ProtoField;

/**
 * 设备计步信息
 */
public final class DeviceStepInfoPB extends Message {

    /**
     * Defaults per field type are 0L, 0, 0.0 or the empty string. They are not read inside this
     * class, so unset fields remain null.
     */
    public static final Long DEFAULT_STARTTIME = 0L;
    public static final Long DEFAULT_ENDTIME = 0L;
    public static final Integer DEFAULT_TYPE = 0;
    public static final String DEFAULT_DEVICEID = "";
    public static final String DEFAULT_DEVICEFACTORY = "";
    public static final String DEFAULT_DEVICEVERSION = "";
    public static final String DEFAULT_OS = "";
    public static final Integer DEFAULT_COUNT = 0;
    public static final Double DEFAULT_CALURIE = 0.0;
    public static final Integer DEFAULT_STYPE = 0;
    public static final Integer DEFAULT_DAILYCOUNT = 0;

    /**
     * 起始时间
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long startTime;

    /**
     * 结束时间
     */
    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long endTime;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer type;

    /**
     * 设备ID
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public String deviceId;

    /**
     * 设备厂商
     */
    @ProtoField(tag = 5, type = Datatype.STRING)
    public String deviceFactory;

    /**
     * 设备硬件版本
     */
    @ProtoField(tag = 6, type = Datatype.STRING)
    public String deviceVersion;

    /**
     * 设备系统版本号
     */
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String os;

    /**
     * 步数
     */
    @ProtoField(tag = 8, type = Datatype.INT32)
    public Integer count;

    /**
     * 卡路里
     */
    @ProtoField(tag = 9, type = Datatype.DOUBLE)
    public Double calurie;

    @ProtoField(tag = 10, type = Datatype.INT32)
    public Integer stype;

    /**
     * 当日总步数
     */
    @ProtoField(tag = 11, type = Datatype.INT32)
    public Integer dailyCount;

    public DeviceStepInfoPB() {
    }

    /**
     * Copies every field reference from the given instance, and a null argument leaves all fields
     * null. The boxed numbers and strings are immutable, so later assignments to either instance's
     * fields do not affect the other.
     */
    public DeviceStepInfoPB(DeviceStepInfoPB builder) {
        if (builder == null) {
            return;
        }
        this.startTime = builder.startTime;
        this.endTime = builder.endTime;
        this.type = builder.type;
        this.deviceId = builder.deviceId;
        this.deviceFactory = builder.deviceFactory;
        this.deviceVersion = builder.deviceVersion;
        this.os = builder.os;
        this.count = builder.count;
        this.calurie = builder.calurie;
        this.stype = builder.stype;
        this.dailyCount = builder.dailyCount;
    }

    /**
     * Each case casts obj to the type declared for its tag: Long for 1 and 2, Double for 9, String
     * for 4 to 7 and Integer for the rest. A mismatched type throws ClassCastException, null
     * clears the field, and an unknown tag is ignored. Returns this for chaining.
     */
    public final DeviceStepInfoPB fillTagValue(final int tag, final Object obj) {
        switch (tag) {
            case 1: {
                this.startTime = (Long) obj;
                break;
            }
            case 2: {
                this.endTime = (Long) obj;
                break;
            }
            case 3: {
                this.type = (Integer) obj;
                break;
            }
            case 4: {
                this.deviceId = (String) obj;
                break;
            }
            case 5: {
                this.deviceFactory = (String) obj;
                break;
            }
            case 6: {
                this.deviceVersion = (String) obj;
                break;
            }
            case 7: {
                this.os = (String) obj;
                break;
            }
            case 8: {
                this.count = (Integer) obj;
                break;
            }
            case 9: {
                this.calurie = (Double) obj;
                break;
            }
            case 10: {
                this.stype = (Integer) obj;
                break;
            }
            case 11: {
                this.dailyCount = (Integer) obj;
                break;
            }
            default:
                break;
        }
        return this;
    }

    /**
     * Equal only to another DeviceStepInfoPB whose eleven fields all match through the inherited
     * helper, so two records that differ only in calurie or dailyCount are not equal.
     */
    @Override public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DeviceStepInfoPB)) {
            return false;
        }
        DeviceStepInfoPB other = (DeviceStepInfoPB) obj;
        return equals(startTime, other.startTime)
                && equals(endTime, other.endTime)
                && equals(type, other.type)
                && equals(deviceId, other.deviceId)
                && equals(deviceFactory, other.deviceFactory)
                && equals(deviceVersion, other.deviceVersion)
                && equals(os, other.os)
                && equals(count, other.count)
                && equals(calurie, other.calurie)
                && equals(stype, other.stype)
                && equals(dailyCount, other.dailyCount);
    }

    /**
     * Computed lazily: a 0 in the inherited cache means the hash has not been computed yet. So a
     * hash of 0 is recomputed on each call, and later field changes are not seen once a nonzero
     * value is stored.
     */
    @Override public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Long hashes fold the high and low 32 bits, so startTime 5 and endTime null give 5
            // here, then 5*37 = 185 after the next line.
            result = (startTime != null ? startTime.hashCode() : 0);
            result = result * 37 + (endTime != null ? endTime.hashCode() : 0);
            result = result * 37 + (type != null ? type.hashCode() : 0);
            result = result * 37 + (deviceId != null ? deviceId.hashCode() : 0);
            result = result * 37 + (deviceFactory != null ? deviceFactory.hashCode() : 0);
            result = result * 37 + (deviceVersion != null ? deviceVersion.hashCode() : 0);
            result = result * 37 + (os != null ? os.hashCode() : 0);
            result = result * 37 + (count != null ? count.hashCode() : 0);
            // A Double hashes by its bit pattern, so 0.0 and -0.0 give different hashes, matching
            // Double.equals, which also tells them apart.
            result = result * 37 + (calurie != null ? calurie.hashCode() : 0);
            result = result * 37 + (stype != null ? stype.hashCode() : 0);
            result = result * 37 + (dailyCount != null ? dailyCount.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    /**
     * These must stay in step with the ProtoField tags and the fillTagValue cases.
     */
    public final static int TAG_STARTTIME = 1;
    public final static int TAG_ENDTIME = 2;
    public final static int TAG_TYPE = 3;
    public final static int TAG_DEVICEID = 4;
    public final static int TAG_DEVICEFACTORY = 5;
    public final static int TAG_DEVICEVERSION = 6;
    public final static int TAG_OS = 7;
    public final static int TAG_COUNT = 8;
    public final static int TAG_CALURIE = 9;
    public final static int TAG_STYPE = 10;
    public final static int TAG_DAILYCOUNT = 11;
}
