/*
 * A key and value pair carried in a Wire protobuf message, with tag 1 for the key and tag 2 for
 * the value.
 */
package com.alipay.minicenter.common.service.rpc;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * One key and value of a MapStringString.
 */
public final class EntryStringString extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String key;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String value;

    @Override
    public boolean equals(Object other) {
        return other instanceof EntryStringString && equals(key, ((EntryStringString) other).key)
                && equals(value, ((EntryStringString) other).value);
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so key "a" (hash 97) with a null value gives 97 * 37 + 0 =
        // 3589.
        return (key != null ? key.hashCode() : 0) * 37 + (value != null ? value.hashCode() : 0);
    }
}
