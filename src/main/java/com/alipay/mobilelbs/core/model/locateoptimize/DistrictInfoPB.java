/*
 * Carries a country name and code, plus a name, simple name and code for each of province, city
 * and district. These are eleven optional string fields of a Wire protobuf message, tagged 1 to
 * 11. Instances start with every field null and are filled directly, by the copy constructor, or
 * by fillTagValue using the TAG_ constants, which repeat the annotation tags. equals and hashCode
 * each walk all eleven fields in tag order, and the hash is computed once and kept in the
 * inherited hashCode field.
 */
package com.alipay.mobilelbs.core.model.locateoptimize;

import com.squareup.wire.Message;
import com.squareup.wire.Message.Datatype;
import com.squareup.wire.ProtoField;

/**
 * District Info
 */
public final class DistrictInfoPB extends Message {

    /**
     * Empty-string defaults for each field. No code in this class reads them, so an unset field
     * stays null rather than taking this value.
     */
    public static final String DEFAULT_COUNTRY = "";
    public static final String DEFAULT_COUNTRYCODE = "";
    public static final String DEFAULT_PROVINCE = "";
    public static final String DEFAULT_PROVINCESIMPLENAME = "";
    public static final String DEFAULT_PROVINCECODE = "";
    public static final String DEFAULT_CITY = "";
    public static final String DEFAULT_CITYSIMPLENAME = "";
    public static final String DEFAULT_CITYCODE = "";
    public static final String DEFAULT_DISTRICT = "";
    public static final String DEFAULT_DISTRICTSIMPLENAME = "";
    public static final String DEFAULT_DISTRICTCODE = "";

    /**
     * Country
     */
    @ProtoField(tag = 1, type = Datatype.STRING)
    public String country;

    /**
     * Country code
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String countryCode;

    /**
     * Province
     */
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String province;

    /**
     * Province simple name
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public String provinceSimpleName;

    /**
     * Province code
     */
    @ProtoField(tag = 5, type = Datatype.STRING)
    public String provinceCode;

    /**
     * City
     */
    @ProtoField(tag = 6, type = Datatype.STRING)
    public String city;

    /**
     * City simple name
     */
    @ProtoField(tag = 7, type = Datatype.STRING)
    public String citySimpleName;

    /**
     * City code
     */
    @ProtoField(tag = 8, type = Datatype.STRING)
    public String cityCode;

    /**
     * District
     */
    @ProtoField(tag = 9, type = Datatype.STRING)
    public String district;

    /**
     * District simple name
     */
    @ProtoField(tag = 10, type = Datatype.STRING)
    public String districtSimpleName;

    /**
     * District code
     */
    @ProtoField(tag = 11, type = Datatype.STRING)
    public String districtCode;

    public DistrictInfoPB() {
    }

    /**
     * With a null argument every field stays null. Strings are immutable, so the copy shares nothing that can change.
     */
    public DistrictInfoPB(DistrictInfoPB builder) {
        if (builder == null) {
            return;
        }
        this.country = builder.country;
        this.countryCode = builder.countryCode;
        this.province = builder.province;
        this.provinceSimpleName = builder.provinceSimpleName;
        this.provinceCode = builder.provinceCode;
        this.city = builder.city;
        this.citySimpleName = builder.citySimpleName;
        this.cityCode = builder.cityCode;
        this.district = builder.district;
        this.districtSimpleName = builder.districtSimpleName;
        this.districtCode = builder.districtCode;
    }

    /**
     * Dispatches on the protobuf tag number: tags 1 to 11 each cast obj to String and store it in
     * the matching field. A null obj clears that field, a non-String obj throws
     * ClassCastException, and any other tag is ignored. Returns this, so several tags can be
     * filled in one chained expression.
     */
    public final DistrictInfoPB fillTagValue(final int tag, final Object obj) {
        switch (tag) {
            case 1: {
                this.country = (String) obj;
                break;
            }
            case 2: {
                this.countryCode = (String) obj;
                break;
            }
            case 3: {
                this.province = (String) obj;
                break;
            }
            case 4: {
                this.provinceSimpleName = (String) obj;
                break;
            }
            case 5: {
                this.provinceCode = (String) obj;
                break;
            }
            case 6: {
                this.city = (String) obj;
                break;
            }
            case 7: {
                this.citySimpleName = (String) obj;
                break;
            }
            case 8: {
                this.cityCode = (String) obj;
                break;
            }
            case 9: {
                this.district = (String) obj;
                break;
            }
            case 10: {
                this.districtSimpleName = (String) obj;
                break;
            }
            case 11: {
                this.districtCode = (String) obj;
                break;
            }
            default:
                break;
        }
        return this;
    }

    /**
     * Two instances are equal only when all eleven fields match pairwise through the inherited
     * two-argument equals helper. Any object that is not a DistrictInfoPB, including null, fails
     * the instanceof test and yields false.
     */
    @Override public final boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DistrictInfoPB)) {
            return false;
        }
        DistrictInfoPB other = (DistrictInfoPB) obj;
        return equals(country, other.country)
                && equals(countryCode, other.countryCode)
                && equals(province, other.province)
                && equals(provinceSimpleName, other.provinceSimpleName)
                && equals(provinceCode, other.provinceCode)
                && equals(city, other.city)
                && equals(citySimpleName, other.citySimpleName)
                && equals(cityCode, other.cityCode)
                && equals(district, other.district)
                && equals(districtSimpleName, other.districtSimpleName)
                && equals(districtCode, other.districtCode);
    }

    /**
     * Builds a 37-based polynomial over the field hashes in tag order, with null counting as 0,
     * and lets int overflow wrap. The result is stored only when the cached value is 0, so a hash
     * that itself works out to 0, as with every field null, is recomputed on every call. Setting
     * fields after a nonzero value has been cached does not refresh it.
     */
    @Override public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // Example: with country "A" and everything else null, result starts at 65 here and is
            // then multiplied by 37 at each of the ten later steps.
            result = (country != null ? country.hashCode() : 0);
            result = result * 37 + (countryCode != null ? countryCode.hashCode() : 0);
            result = result * 37 + (province != null ? province.hashCode() : 0);
            result = result * 37 + (provinceSimpleName != null ? provinceSimpleName.hashCode() : 0);
            result = result * 37 + (provinceCode != null ? provinceCode.hashCode() : 0);
            result = result * 37 + (city != null ? city.hashCode() : 0);
            result = result * 37 + (citySimpleName != null ? citySimpleName.hashCode() : 0);
            result = result * 37 + (cityCode != null ? cityCode.hashCode() : 0);
            result = result * 37 + (district != null ? district.hashCode() : 0);
            result = result * 37 + (districtSimpleName != null ? districtSimpleName.hashCode() : 0);
            result = result * 37 + (districtCode != null ? districtCode.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }

    /**
     * Tag numbers for the fields. Each one equals the tag in that field's ProtoField annotation
     * and the case that handles it in fillTagValue, so all three must change together.
     */
    public final static int TAG_COUNTRY = 1;
    public final static int TAG_COUNTRYCODE = 2;
    public final static int TAG_PROVINCE = 3;
    public final static int TAG_PROVINCESIMPLENAME = 4;
    public final static int TAG_PROVINCECODE = 5;
    public final static int TAG_CITY = 6;
    public final static int TAG_CITYSIMPLENAME = 7;
    public final static int TAG_CITYCODE = 8;
    public final static int TAG_DISTRICT = 9;
    public final static int TAG_DISTRICTSIMPLENAME = 10;
    public final static int TAG_DISTRICTCODE = 11;
}
