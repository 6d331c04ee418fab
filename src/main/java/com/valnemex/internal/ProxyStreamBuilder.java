/*
 * Builds ProxyStream messages: id and proxy id strings plus one of three payloads, a data chunk, a
 * close or connected info, sharing message_. Each payload setter stores the ProxyStream field
 * number in messageCase_. ProxyStream's getters compare that number before casting message_, and
 * for any other case they return the type's default instance.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ProxyStreamBuilder
        extends GeneratedMessageLite.Builder<ProxyStream, ProxyStreamBuilder> implements
        MessageLiteOrBuilder {
    // Construct using ProxyStream.newBuilder()
    public ProxyStreamBuilder() {
        // Starts from the shared default instance; the first setter's copyOnWrite gives this
        // builder its own copy.
        super(ProxyStream.DEFAULT_INSTANCE);
    }

    public final ProxyStreamBuilder setCase6Message(DataChunkBuilder builder) {
        copyOnWrite();
        ProxyStream instance = this.instance;
        DataChunk value = builder.build();
        value.getClass();
        instance.message_ = value;
        // Case 6, so getChunk returns this value while getClose, getConnected and getConnect
        // return defaults.
        instance.messageCase_ = ProxyStream.CHUNK_FIELD_NUMBER;
        return this;
    }

    public final ProxyStreamBuilder setCase7Message(CloseBuilder builder) {
        copyOnWrite();
        ProxyStream instance = this.instance;
        Close value = builder.build();
        value.getClass();
        instance.message_ = value;
        instance.messageCase_ = ProxyStream.CLOSE_FIELD_NUMBER;
        return this;
    }

    public final ProxyStreamBuilder setCase8Message(ConnectedInfoBuilder builder) {
        copyOnWrite();
        ProxyStream instance = this.instance;
        ConnectedInfo value = builder.build();
        value.getClass();
        instance.message_ = value;
        instance.messageCase_ = ProxyStream.CONNECTED_FIELD_NUMBER;
        return this;
    }

    public final ProxyStreamBuilder setId(String value) {
        copyOnWrite();
        ProxyStream instance = this.instance;
        value.getClass();
        instance.id_ = value;
        return this;
    }

    public final ProxyStreamBuilder setProxyId(String value) {
        copyOnWrite();
        ProxyStream instance = this.instance;
        value.getClass();
        instance.proxyId_ = value;
        return this;
    }
}
