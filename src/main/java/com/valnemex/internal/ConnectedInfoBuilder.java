/*
 * Builds ConnectedInfo messages, the payload that ProxyStreamBuilder.setCase8Message puts into a
 * ProxyStream. The setters copy the instance on first write, store connect time, DNS lookup time,
 * resolve type and IP, and return this.
 */
package com.valnemex.internal;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConnectedInfoBuilder
        extends GeneratedMessageLite.Builder<ConnectedInfo, ConnectedInfoBuilder> implements
        MessageLiteOrBuilder {
    public ConnectedInfoBuilder() {
        super(ConnectedInfo.DEFAULT_INSTANCE);
    }

    public final ConnectedInfoBuilder setConnectTime(int value) {
        copyOnWrite();
        ConnectedInfo instance = this.instance;
        instance.connectTime_ = value;
        return this;
    }

    public final ConnectedInfoBuilder setDnsResolveType(ConnectedDnsResolveType value) {
        copyOnWrite();
        ConnectedInfo instance = this.instance;
        // The enum is kept as its number, the same way as in ConnectInfoBuilder.
        instance.dnsResolveType_ = value.getNumber();
        return this;
    }

    public final ConnectedInfoBuilder setIp(ByteString value) {
        copyOnWrite();
        ConnectedInfo instance = this.instance;
        // A null ByteString throws NullPointerException here.
        value.getClass();
        instance.ip_ = value;
        return this;
    }

    public final ConnectedInfoBuilder setDnsLookupTime(int value) {
        copyOnWrite();
        ConnectedInfo instance = this.instance;
        instance.dnsLookupTime_ = value;
        return this;
    }
}
