/*
 * Builds ClientEvent messages: an id string plus one of five nested payloads, which share the
 * message_ slot and are told apart by messageCase_. Each setter first calls copyOnWrite, so the
 * builder edits its own copy and messages already returned by build keep their values. It then
 * writes the field and returns this for chaining. Setting a second payload replaces the first, so
 * the last call wins.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ClientEventBuilder
        extends GeneratedMessageLite.Builder<ClientEvent, ClientEventBuilder> implements
        MessageLiteOrBuilder {
    public ClientEventBuilder() {
        super(ClientEvent.DEFAULT_INSTANCE);
    }

    public final ClientEventBuilder setCase6Message(ChunkMessageBuilder builder) {
        copyOnWrite();
        ClientEvent instance = this.instance;
        // The nested builder is built at this point, so later edits to it do not reach this event.
        ChunkMessage value = builder.build();
        // A null built value throws NullPointerException before message_ or messageCase_ change.
        value.getClass();
        instance.message_ = value;
        // Case 6 marks message_ as the ChunkMessage; e.g. setCase4Message then setCase6Message
        // leaves case 6 and drops the ProxyClose.
        instance.messageCase_ = 6;
        return this;
    }

    public final ClientEventBuilder setCase4Message(ProxyCloseBuilder builder) {
        copyOnWrite();
        ClientEvent instance = this.instance;
        ProxyClose value = builder.build();
        value.getClass();
        instance.message_ = value;
        instance.messageCase_ = 4;
        return this;
    }

    public final ClientEventBuilder setCase5Message(ConnectInfoBuilder builder) {
        copyOnWrite();
        ClientEvent instance = this.instance;
        ConnectInfo value = builder.build();
        value.getClass();
        instance.message_ = value;
        instance.messageCase_ = 5;
        return this;
    }

    public final ClientEventBuilder setCase2Message(SessionInfoBuilder builder) {
        copyOnWrite();
        ClientEvent instance = this.instance;
        SessionInfo value = builder.build();
        value.getClass();
        instance.message_ = value;
        instance.messageCase_ = 2;
        return this;
    }

    public final ClientEventBuilder setCase3Message(ClientDeviceStateBuilder builder) {
        copyOnWrite();
        ClientEvent instance = this.instance;
        ClientDeviceState value = builder.build();
        value.getClass();
        instance.message_ = value;
        instance.messageCase_ = 3;
        return this;
    }

    public final ClientEventBuilder setId(String value) {
        copyOnWrite();
        ClientEvent instance = this.instance;
        value.getClass();
        instance.id_ = value;
        return this;
    }
}
