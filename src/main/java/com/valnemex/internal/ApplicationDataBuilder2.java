package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

// Builder of ApplicationData kept raw, so build() gives a GeneratedMessageLite that callers cast to ApplicationData.
public final class ApplicationDataBuilder2
        extends GeneratedMessageLite.Builder implements
        MessageLiteOrBuilder {
    public ApplicationDataBuilder2() {
        super(ApplicationData.DEFAULT_INSTANCE);
    }
}
