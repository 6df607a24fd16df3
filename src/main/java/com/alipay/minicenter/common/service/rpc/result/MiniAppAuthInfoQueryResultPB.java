/*
 * Carries the response to an authorization query as a Wire protobuf message. It holds success,
 * resultCode and resultMsg on tags 1 to 3, an authorized flag on tag 4 and an accessToken on tag
 * 5. Fields start null and are set directly, through the copy constructor, or per tag through
 * fillTagValue. equals compares all five fields, and hashCode folds them in tag order and caches
 * the result.
 */
package com.alipay.minicenter.common.service.rpc.result;

import com.squareup.wire.Message;

/**
 *用户是否已经授权的查询响应结果
 */
public final class MiniAppAuthInfoQueryResultPB extends Message
{
    /**
     * These defaults are concrete values (false and empty strings), but nothing in this class
     * assigns them, so an absent field stays null.
     */
    public static final Boolean DEFAULT_AUTHORIZED = false;
    public static final String DEFAULT_ACCESSTOKEN = "";
    public static final String DEFAULT_RESULTCODE = "";
    public static final String DEFAULT_RESULTMSG = "";
    public static final Boolean DEFAULT_SUCCESS = false;
    public static final int TAG_ACCESSTOKEN = 5;
    public static final int TAG_AUTHORIZED = 4;
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_RESULTMSG = 3;
    public static final int TAG_SUCCESS = 1;

    @com.squareup.wire.ProtoField(tag=1, type=com.squareup.wire.Message.Datatype.BOOL)
    public Boolean success;
    @com.squareup.wire.ProtoField(tag=2, type=com.squareup.wire.Message.Datatype.STRING)
    public String resultCode;
    @com.squareup.wire.ProtoField(tag=3, type=com.squareup.wire.Message.Datatype.STRING)
    public String resultMsg;
    @com.squareup.wire.ProtoField(tag=4, type=com.squareup.wire.Message.Datatype.BOOL)
    public Boolean authorized;
    @com.squareup.wire.ProtoField(tag=5, type=com.squareup.wire.Message.Datatype.STRING)
    public String accessToken;

    public MiniAppAuthInfoQueryResultPB()
    {
    }

    /**
     * Copies all five references from message, including accessToken; passing null yields an
     * instance with every field null.
     */
    public MiniAppAuthInfoQueryResultPB(MiniAppAuthInfoQueryResultPB message)
    {
        if (message != null)
        {
            this.success = message.success;
            this.resultCode = message.resultCode;
            this.resultMsg = message.resultMsg;
            this.authorized = message.authorized;
            this.accessToken = message.accessToken;
        }
    }

    /**
     * Tags 1 and 4 expect Boolean, and tags 2, 3 and 5 expect String. A mismatched value throws
     * ClassCastException, and an unknown tag is skipped, returning this unchanged.
     */
    public final MiniAppAuthInfoQueryResultPB fillTagValue(int tag, Object value)
    {
        switch (tag)
        {
            case 1:
                this.success = (Boolean)value;
                break;
            case 2:
                this.resultCode = (String)value;
                break;
            case 3:
                this.resultMsg = (String)value;
                break;
            case 4:
                this.authorized = (Boolean)value;
                break;
            case 5:
                this.accessToken = (String)value;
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
        if (!(obj instanceof MiniAppAuthInfoQueryResultPB))
        {
            return false;
        }
        MiniAppAuthInfoQueryResultPB o = (MiniAppAuthInfoQueryResultPB)obj;
        if (!(equals(this.success, o.success) && equals(this.resultCode, o.resultCode) && equals(this.resultMsg, o.resultMsg) && equals(this.authorized, o.authorized) && equals(this.accessToken, o.accessToken)))
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // A stored value of 0 counts as not computed, so an instance with all fields null
        // recomputes each call.
        int result = this.hashCode;
        if (result == 0)
        {
            // Each step adds the next field's hash and then multiplies by 37, so success ends up
            // weighted by 37 to the fourth power and accessToken is added last without a
            // multiplier; a null field contributes 0.
            int i = this.success != null ? this.success.hashCode() : 0;
            result = i * 37;
            i = this.resultCode != null ? this.resultCode.hashCode() : 0;
            result = (result + i) * 37;
            i = this.resultMsg != null ? this.resultMsg.hashCode() : 0;
            result = (result + i) * 37;
            i = this.authorized != null ? this.authorized.hashCode() : 0;
            result = (result + i) * 37;
            i = this.accessToken != null ? this.accessToken.hashCode() : 0;
            result = result + i;
            this.hashCode = result;
        }
        return result;
    }
}
