/*
 * Returns a batch of mini-app entries together with result status as a Wire protobuf message. It
 * holds success, resultCode and resultMsg on tags 1 to 3, an integer code on tag 100 and a
 * repeated MiniAppInfoPB list on tag 4. Scalar fields are assigned by reference, while the list
 * goes through immutableCopyOf in fillTagValue and through copyOf in the copy constructor. equals
 * and hashCode cover all five fields, and the hash is cached once computed.
 */
package com.alipay.minicenter.common.service.rpc.result;

import com.squareup.wire.Message;

import java.util.Collections;
import java.util.List;

public final class MiniAppInfoBatchQueryResultPB extends Message
{
    public static final Integer DEFAULT_CODE = 0;
    public static final String DEFAULT_RESULTCODE = "";
    public static final String DEFAULT_RESULTMSG = "";
    public static final Boolean DEFAULT_SUCCESS = false;
    /**
     * This is an empty list default, but the miniAppInfoList field itself starts null and is not
     * set from it.
     */
    public static final List<MiniAppInfoPB> DEFAULT_MINIAPPINFOLIST = Collections.emptyList();
    public static final int TAG_CODE = 100;
    public static final int TAG_MINIAPPINFOLIST = 4;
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
    /**
     * Tag 4 is declared REPEATED, so each element is one MiniAppInfoPB message.
     */
    @com.squareup.wire.ProtoField(tag=4, label=com.squareup.wire.Message.Label.REPEATED)
    public List<MiniAppInfoPB> miniAppInfoList;

    public MiniAppInfoBatchQueryResultPB()
    {
    }

    /**
     * Scalar fields are copied by reference, but the list is passed through copyOf instead of
     * being assigned directly; a null message leaves all fields null.
     */
    public MiniAppInfoBatchQueryResultPB(MiniAppInfoBatchQueryResultPB message)
    {
        if (message != null)
        {
            this.success = message.success;
            this.resultCode = message.resultCode;
            this.resultMsg = message.resultMsg;
            this.code = message.code;
            this.miniAppInfoList = copyOf(message.miniAppInfoList);
        }
    }

    public final MiniAppInfoBatchQueryResultPB fillTagValue(int tag, Object value)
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
                break;
            case 4:
                // The list is passed through immutableCopyOf rather than stored as given; a value
                // that is not a List throws ClassCastException.
                this.miniAppInfoList = immutableCopyOf((List)value);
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
        if (!(obj instanceof MiniAppInfoBatchQueryResultPB))
        {
            return false;
        }
        MiniAppInfoBatchQueryResultPB o = (MiniAppInfoBatchQueryResultPB)obj;
        if (!(equals(this.success, o.success) && equals(this.resultCode, o.resultCode) && equals(this.resultMsg, o.resultMsg) && equals(this.code, o.code) && equals(this.miniAppInfoList, o.miniAppInfoList)))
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
            int i = this.success != null ? this.success.hashCode() : 0;
            result = i * 37;
            i = this.resultCode != null ? this.resultCode.hashCode() : 0;
            result = (result + i) * 37;
            i = this.resultMsg != null ? this.resultMsg.hashCode() : 0;
            result = (result + i) * 37;
            i = this.code != null ? this.code.hashCode() : 0;
            result = (result + i) * 37;
            // A null list contributes 1 rather than 0, which is also what List.hashCode returns
            // for an empty list, so null and empty lists hash alike. With every field null the
            // result is 1, which is nonzero and is therefore cached.
            i = this.miniAppInfoList != null ? this.miniAppInfoList.hashCode() : 1;
            result = result + i;
            this.hashCode = result;
        }
        return result;
    }
}
