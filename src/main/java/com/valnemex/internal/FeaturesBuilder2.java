package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

// Builder of Features kept raw, so build() gives a GeneratedMessageLite that callers cast to Features.
public final class FeaturesBuilder2
        extends GeneratedMessageLite.Builder implements
        MessageLiteOrBuilder {
    public FeaturesBuilder2() {
        super(Features.DEFAULT_INSTANCE);
    }
}
