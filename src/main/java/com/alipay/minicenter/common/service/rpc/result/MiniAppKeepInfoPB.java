/*
 * Describes one kept mini app as a Wire protobuf message: appId, name and iconUrl strings on tags
 * 1 to 3 and an isTop flag on tag 4. It is the element type of the list carried by
 * MiniAppKeepQueryResultPB. Fields start null and are set directly, by the copy constructor, or
 * per tag by fillTagValue. equals and hashCode cover all four fields.
 */
package com.alipay.minicenter.common.service.rpc.result;

import com.squareup.wire.Message;

public final class MiniAppKeepInfoPB extends Message
{
    public static final String DEFAULT_APPID = "";
    public static final String DEFAULT_ICONURL = "";
    /**
     * isTop has false as its default value, yet the field starts null, so a reader must handle
     * null separately from false.
     */
    public static final Boolean DEFAULT_ISTOP = false;
    public static final String DEFAULT_NAME = "";
    public static final int TAG_APPID = 1;
    public static final int TAG_ICONURL = 3;
    public static final int TAG_ISTOP = 4;
    public static final int TAG_NAME = 2;
    @com.squareup.wire.ProtoField(tag=1, type=com.squareup.wire.Message.Datatype.STRING)
    public String appId;
    @com.squareup.wire.ProtoField(tag=2, type=com.squareup.wire.Message.Datatype.STRING)
    public String name;
    @com.squareup.wire.ProtoField(tag=3, type=com.squareup.wire.Message.Datatype.STRING)
    public String iconUrl;
    @com.squareup.wire.ProtoField(tag=4, type=com.squareup.wire.Message.Datatype.BOOL)
    public Boolean isTop;

    public MiniAppKeepInfoPB()
    {
    }

    /**
     * Copies all four references; passing null leaves every field null rather than throwing.
     */
    public MiniAppKeepInfoPB(MiniAppKeepInfoPB message)
    {
        if (message != null)
        {
            this.appId = message.appId;
            this.name = message.name;
            this.iconUrl = message.iconUrl;
            this.isTop = message.isTop;
        }
    }

    /**
     * Tags 1 to 3 expect String and tag 4 expects Boolean. A mismatched value throws
     * ClassCastException, and an unknown tag leaves the instance unchanged.
     */
    public final MiniAppKeepInfoPB fillTagValue(int tag, Object value)
    {
        switch (tag)
        {
            case 1:
                this.appId = (String)value;
                break;
            case 2:
                this.name = (String)value;
                break;
            case 3:
                this.iconUrl = (String)value;
                break;
            case 4:
                this.isTop = (Boolean)value;
        }

        return this;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof MiniAppKeepInfoPB))
        {
            return false;
        }
        MiniAppKeepInfoPB o = (MiniAppKeepInfoPB)obj;
        if (!(equals(this.appId, o.appId) && equals(this.name, o.name) && equals(this.iconUrl, o.iconUrl) && equals(this.isTop, o.isTop)))
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        int result = this.hashCode;
        if (result == 0)
        {
            int i = this.appId != null ? this.appId.hashCode() : 0;
            result = i * 37;
            i = this.name != null ? this.name.hashCode() : 0;
            result = (result + i) * 37;
            i = this.iconUrl != null ? this.iconUrl.hashCode() : 0;
            result = (result + i) * 37;
            // Boolean.hashCode is 1231 for true and 1237 for false, and 0 is used for null, so
            // null, false and true each give a different last addend.
            i = this.isTop != null ? this.isTop.hashCode() : 0;
            result = result + i;
            this.hashCode = result;
        }
        return result;
    }
}
