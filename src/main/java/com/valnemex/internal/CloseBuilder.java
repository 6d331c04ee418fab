/*
 * Builder for Close; Close has no fields, so the builder only starts from Close.DEFAULT_INSTANCE.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class CloseBuilder
        extends GeneratedMessageLite.Builder<Close, CloseBuilder> implements
        MessageLiteOrBuilder {
    public CloseBuilder() {
        super(Close.DEFAULT_INSTANCE);
    }
}
