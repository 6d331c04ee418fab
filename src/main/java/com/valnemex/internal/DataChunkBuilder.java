/*
 * Builder for DataChunk; DataChunk has no fields, so the builder only starts from
 * DataChunk.DEFAULT_INSTANCE.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DataChunkBuilder
        extends GeneratedMessageLite.Builder<DataChunk, DataChunkBuilder> implements
        MessageLiteOrBuilder {
    public DataChunkBuilder() {
        super(DataChunk.DEFAULT_INSTANCE);
    }
}
