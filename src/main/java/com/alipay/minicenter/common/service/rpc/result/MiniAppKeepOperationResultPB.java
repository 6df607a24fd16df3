/*
 * Reports the outcome of a keep operation as a Wire protobuf message with only status fields:
 * success on tag 1, resultCode on tag 2 and resultMsg on tag 3. Unlike the query results, it has
 * no code field on tag 100. Fields are filled directly, by the copy constructor or by
 * fillTagValue, and equals and hashCode cover all three.
 */
package com.alipay.minicenter.common.service.rpc.result;

import com.squareup.wire.Message;

public final class MiniAppKeepOperationResultPB extends Message
{
    public static final String DEFAULT_RESULTCODE = "";
    public static final String DEFAULT_RESULTMSG = "";
    public static final Boolean DEFAULT_SUCCESS = false;
    public static final int TAG_RESULTCODE = 2;
    public static final int TAG_RESULTMSG = 3;
    public static final int TAG_SUCCESS = 1;
    @com.squareup.wire.ProtoField(tag=1, type=com.squareup.wire.Message.Datatype.BOOL)
    public Boolean success;
    @com.squareup.wire.ProtoField(tag=2, type=com.squareup.wire.Message.Datatype.STRING)
    public String resultCode;
    @com.squareup.wire.ProtoField(tag=3, type=com.squareup.wire.Message.Datatype.STRING)
    public String resultMsg;

    public MiniAppKeepOperationResultPB()
    {
    }

    /**
     * Copies the three references; a null message yields an all-null instance.
     */
    public MiniAppKeepOperationResultPB(MiniAppKeepOperationResultPB message)
    {
        if (message != null)
        {
            this.success = message.success;
            this.resultCode = message.resultCode;
            this.resultMsg = message.resultMsg;
        }
    }

    /**
     * Tag 1 expects Boolean and tags 2 and 3 expect String; other tags change nothing, and this is
     * returned for chaining.
     */
    public final MiniAppKeepOperationResultPB fillTagValue(int tag, Object value)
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
        if (!(obj instanceof MiniAppKeepOperationResultPB))
        {
            return false;
        }
        MiniAppKeepOperationResultPB o = (MiniAppKeepOperationResultPB)obj;
        if (!(equals(this.success, o.success) && equals(this.resultCode, o.resultCode) && equals(this.resultMsg, o.resultMsg)))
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
            // With success FALSE (hash 1237) and both strings null, the result is 1237*37*37 =
            // 1693453. With all three fields null it is 0, which is never cached and is recomputed
            // on each call.
            int i = this.success != null ? this.success.hashCode() : 0;
            result = i * 37;
            i = this.resultCode != null ? this.resultCode.hashCode() : 0;
            result = (result + i) * 37;
            i = this.resultMsg != null ? this.resultMsg.hashCode() : 0;
            result = result + i;
            this.hashCode = result;
        }
        return result;
    }
}
