/*
 * Builder for the field-less ChunkMessage, starting from its shared default instance.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ChunkMessageBuilder
        extends GeneratedMessageLite.Builder<ChunkMessage, ChunkMessageBuilder> implements
        MessageLiteOrBuilder {
    public ChunkMessageBuilder() {
        super(ChunkMessage.DEFAULT_INSTANCE);
    }
}
