/*
 * Wraps a repeated list of EntryStringString as field 1 of a Wire message; equality and hash
 * follow that list.
 */
package com.alipay.minicenter.common.service.rpc;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * A string map as a protobuf message: its entries.
 */
public final class MapStringString extends Message {
    @ProtoField(tag = 1, label = Message.Label.REPEATED, messageType = EntryStringString.class)
    public List<EntryStringString> entries;

    @Override
    public boolean equals(Object other) {
        return other instanceof MapStringString && equals(entries, ((MapStringString) other).entries);
    }

    @Override
    public int hashCode() {
        // A null list hashes to 1, the same value List gives an empty list; otherwise the list
        // hash is built from each entry's hashCode.
        return entries != null ? entries.hashCode() : 1;
    }
}
