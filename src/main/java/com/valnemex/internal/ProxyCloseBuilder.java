/*
 * Builds ProxyClose messages from a close reason and a proxy id; the setters copy the instance on
 * first write and return this.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProxyCloseBuilder
        extends GeneratedMessageLite.Builder<ProxyClose, ProxyCloseBuilder> implements
        MessageLiteOrBuilder {
    public ProxyCloseBuilder() {
        super(ProxyClose.DEFAULT_INSTANCE);
    }

    public final ProxyCloseBuilder setReason(ProxyCloseReason value) {
        copyOnWrite();
        ProxyClose instance = this.instance;
        // The reason is saved as its enum number.
        instance.reason_ = value.getNumber();
        return this;
    }

    public final ProxyCloseBuilder setProxyId(String value) {
        copyOnWrite();
        ProxyClose instance = this.instance;
        // A null proxy id throws NullPointerException.
        value.getClass();
        instance.proxyId_ = value;
        return this;
    }
}
