/*
 * Holds a generic RPC outcome as a Wire protobuf message: a success flag, a result code string, a
 * result message string and an integer code on tag 100. Fields are public and start null. They are
 * set directly, through the copy constructor, or one tag at a time through fillTagValue. equals
 * and hashCode compare all four fields, and hashCode caches its result in the inherited hashCode
 * field.
 */
package com.alipay.minicenter.common.service.rpc.result;

import com.squareup.wire.Message;

/**
 * 通用结果
 */
public final class BaseRpcResultPB extends Message
{
    /**
     * The defaults are false, 0 and empty strings, but no field is initialized from them, so an
     * unset field reads as null.
     */
    public static final Integer DEFAULT_CODE = 0;
    public static final String DEFAULT_RESULTCODE = "";
    public static final String DEFAULT_RESULTMSG = "";
    public static final Boolean DEFAULT_SUCCESS = false;
    public static final int TAG_CODE = 100;
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_RESULTMSG = 3;
    public static final int TAG_SUCCESS = 1;
    @com.squareup.wire.ProtoField(tag=1, type=com.squareup.wire.Message.Datatype.BOOL)
    public Boolean success;
    @com.squareup.wire.ProtoField(tag=2, type=com.squareup.wire.Message.Datatype.STRING)
    public String resultCode;
    @com.squareup.wire.ProtoField(tag=3, type=com.squareup.wire.Message.Datatype.STRING)
    public String resultMsg;
    @com.squareup.wire.ProtoField(tag=100, type=com.squareup.wire.Message.Datatype.INT32)
    public Integer code;

    public BaseRpcResultPB()
    {
    }

    /**
     * Copies each field reference from message; a null message leaves every field null instead of
     * throwing.
     */
    public BaseRpcResultPB(BaseRpcResultPB message)
    {
        if (message != null)
        {
            this.success = message.success;
            this.resultCode = message.resultCode;
            this.resultMsg = message.resultMsg;
            this.code = message.code;
        }
    }

    /**
     * Sets the field whose proto tag matches and returns this for chaining. An unlisted tag such
     * as 4 changes nothing, and a value of the wrong type throws ClassCastException.
     */
    public final BaseRpcResultPB fillTagValue(int tag, Object value)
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
            case 100:
                this.code = (Integer)value;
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
        if (!(obj instanceof BaseRpcResultPB))
        {
            return false;
        }
        BaseRpcResultPB o = (BaseRpcResultPB)obj;
        if (!(equals(this.success, o.success) && equals(this.resultCode, o.resultCode) && equals(this.resultMsg, o.resultMsg) && equals(this.code, o.code)))
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Zero means not yet computed, so a message whose fields hash to 0 (all null) recomputes
        // on every call. With success TRUE (hash 1231) and the rest null, the result is
        // 1231*37*37*37 = 62353843.
        int result = this.hashCode;
        if (result == 0)
        {
            result = this.success != null ? this.success.hashCode() : 0;
            result = result * 37 + (this.resultCode != null ? this.resultCode.hashCode() : 0);
            result = result * 37 + (this.resultMsg != null ? this.resultMsg.hashCode() : 0);
            result = result * 37 + (this.code != null ? this.code.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
}
