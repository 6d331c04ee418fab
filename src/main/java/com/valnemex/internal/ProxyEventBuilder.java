/*
 * Builds ProxyEvent messages: an id plus one payload, either device state or client info, held in
 * the shared message_ slot with messageCase_ naming which one. The setters copy the instance
 * before writing and return this.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProxyEventBuilder
        extends GeneratedMessageLite.Builder<ProxyEvent, ProxyEventBuilder> implements
        MessageLiteOrBuilder {
    public ProxyEventBuilder() {
        super(ProxyEvent.DEFAULT_INSTANCE);
    }

    public final ProxyEventBuilder setCase3Message(DeviceStateBuilder builder) {
        copyOnWrite();
        ProxyEvent instance = this.instance;
        // Built immediately, so later changes to the DeviceStateBuilder do not reach this event.
        DeviceState value = builder.build();
        value.getClass();
        instance.message_ = value;
        // Overwrites any client info set earlier; setCase2Message likewise drops device state.
        instance.messageCase_ = 3;
        return this;
    }

    public final ProxyEventBuilder setCase2Message(ClientInfoBuilder builder) {
        copyOnWrite();
        ProxyEvent instance = this.instance;
        ClientInfo value = builder.build();
        value.getClass();
        instance.message_ = value;
        instance.messageCase_ = 2;
        return this;
    }

    public final ProxyEventBuilder setId(String value) {
        copyOnWrite();
        ProxyEvent instance = this.instance;
        value.getClass();
        instance.id_ = value;
        return this;
    }
}
