/*
 * Carries a response string on tag 1 and an extInfo map of type MapStringString on tag 2 as a Wire
 * protobuf message. Fields start null and are set directly, by the copy constructor, or per tag by
 * fillTagValue. equals and hashCode cover both fields, and the hash is cached after it is first
 * computed.
 */
package com.alipay.minicenter.common.service.rpc.result;

import com.alipay.minicenter.common.service.rpc.MapStringString;
import com.squareup.wire.Message;

public final class JsApiInvokeResultPB extends Message
{
    public static final String DEFAULT_RESPONSE = "";
    public static final int TAG_EXTINFO = 2;
    public static final int TAG_RESPONSE = 1;
    @com.squareup.wire.ProtoField(tag=1, type=com.squareup.wire.Message.Datatype.STRING)
    public String response;
    @com.squareup.wire.ProtoField(tag=2)
    public MapStringString extInfo;

    public JsApiInvokeResultPB()
    {
    }

    /**
     * Assigns the extInfo reference from message rather than building a new map, so changes made
     * through that map show in both instances.
     */
    public JsApiInvokeResultPB(JsApiInvokeResultPB message)
    {
        if (message != null)
        {
            this.response = message.response;
            this.extInfo = message.extInfo;
        }
    }

    /**
     * Tag 1 expects a String and tag 2 a MapStringString; any other tag is ignored and this is
     * returned.
     */
    public final JsApiInvokeResultPB fillTagValue(int tag, Object value)
    {
        switch (tag)
        {
            case 1:
                this.response = (String)value;
                break;
            case 2:
                this.extInfo = (MapStringString)value;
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
        if (!(obj instanceof JsApiInvokeResultPB))
        {
            return false;
        }
        JsApiInvokeResultPB o = (JsApiInvokeResultPB)obj;
        if (!(equals(this.response, o.response) && equals(this.extInfo, o.extInfo)))
        {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // A zero result is not treated as cached, so an instance with both fields null recomputes
        // its hash each time.
        int result = this.hashCode;
        if (result == 0)
        {
            result = this.response != null ? this.response.hashCode() : 0;
            result = result * 37 + (this.extInfo != null ? this.extInfo.hashCode() : 0);
            this.hashCode = result;
        }
        return result;
    }
}
