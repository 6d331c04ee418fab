/*
 * Builds ConnectInfo messages field by field: connect and DNS lookup times, DNS resolve type, raw
 * IP bytes and proxy id. Each setter calls copyOnWrite before writing, so messages built earlier
 * keep their values, and returns this for chaining.
 */
package com.valnemex.internal;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConnectInfoBuilder
        extends GeneratedMessageLite.Builder<ConnectInfo, ConnectInfoBuilder> implements
        MessageLiteOrBuilder {
    public ConnectInfoBuilder() {
        super(ConnectInfo.DEFAULT_INSTANCE);
    }

    public final ConnectInfoBuilder setConnectTime(int value) {
        copyOnWrite();
        ConnectInfo instance = this.instance;
        instance.connectTime_ = value;
        return this;
    }

    public final ConnectInfoBuilder setDnsResolveType(ConnectDnsResolveType value) {
        copyOnWrite();
        ConnectInfo instance = this.instance;
        // Only the enum's wire number is stored, not the enum object.
        instance.dnsResolveType_ = value.getNumber();
        return this;
    }

    public final ConnectInfoBuilder setIp(ByteString value) {
        copyOnWrite();
        ConnectInfo instance = this.instance;
        // A null ByteString throws NullPointerException; the int setters take any value, zero and
        // negatives included, unchecked.
        value.getClass();
        instance.ip_ = value;
        return this;
    }

    public final ConnectInfoBuilder setProxyId(String value) {
        copyOnWrite();
        ConnectInfo instance = this.instance;
        value.getClass();
        instance.proxyId_ = value;
        return this;
    }

    public final ConnectInfoBuilder setDnsLookupTime(int value) {
        copyOnWrite();
        ConnectInfo instance = this.instance;
        instance.dnsLookupTime_ = value;
        return this;
    }
}
