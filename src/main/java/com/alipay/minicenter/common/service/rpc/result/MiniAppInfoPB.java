/*
 * Describes one mini app as a Wire protobuf message with four string fields: appId, name, iconUrl
 * and slogan on tags 1 to 4. It is the element type of the repeated list in
 * MiniAppInfoBatchQueryResultPB. Fields start null and are set directly, through the copy
 * constructor, or per tag through fillTagValue. equals and hashCode cover all four fields.
 */
package com.alipay.minicenter.common.service.rpc.result;

import com.squareup.wire.Message;

public final class MiniAppInfoPB extends Message
{
    public static final String DEFAULT_APPID = "";
    public static final String DEFAULT_ICONURL = "";
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_SLOGAN = "";
    /**
     * fillTagValue switches on the literal numbers 1 to 4, so these constants and the ProtoField
     * tags below must agree with its cases.
     */
    public static final int TAG_APPID = 1;
    public static final int TAG_ICONURL = 3;
    public static final int TAG_NAME = 2;
    public static final int TAG_SLOGAN = 4;
    @com.squareup.wire.ProtoField(tag=1, type=com.squareup.wire.Message.Datatype.STRING)
    public String appId;
    @com.squareup.wire.ProtoField(tag=2, type=com.squareup.wire.Message.Datatype.STRING)
    public String name;
    @com.squareup.wire.ProtoField(tag=3, type=com.squareup.wire.Message.Datatype.STRING)
    public String iconUrl;
    @com.squareup.wire.ProtoField(tag=4, type=com.squareup.wire.Message.Datatype.STRING)
    public String slogan;

    public MiniAppInfoPB()
    {
    }

    /**
     * Copies the four string references; a null message leaves them all null.
     */
    public MiniAppInfoPB(MiniAppInfoPB message)
    {
        if (message != null)
        {
            this.appId = message.appId;
            this.name = message.name;
            this.iconUrl = message.iconUrl;
            this.slogan = message.slogan;
        }
    }

    /**
     * Each of tags 1 to 4 expects a String; other tags are ignored and this is returned.
     */
    public final MiniAppInfoPB fillTagValue(int tag, Object value)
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
                this.slogan = (String)value;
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
        if (!(obj instanceof MiniAppInfoPB))
        {
            return false;
        }
        MiniAppInfoPB o = (MiniAppInfoPB)obj;
        if (!(equals(this.appId, o.appId) && equals(this.name, o.name) && equals(this.iconUrl, o.iconUrl) && equals(this.slogan, o.slogan)))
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
            // Folds appId, name, iconUrl and slogan in tag order with multiplier 37, with null
            // counting as 0. With only appId set to "a" (hash 97), the result is 97*37*37*37 =
            // 4913341.
            int i = this.appId != null ? this.appId.hashCode() : 0;
            result = i * 37;
            i = this.name != null ? this.name.hashCode() : 0;
            result = (result + i) * 37;
            i = this.iconUrl != null ? this.iconUrl.hashCode() : 0;
            result = (result + i) * 37;
            i = this.slogan != null ? this.slogan.hashCode() : 0;
            result = result + i;
            this.hashCode = result;
        }
        return result;
    }
}
