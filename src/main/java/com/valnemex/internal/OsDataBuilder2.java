package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class OsDataBuilder2
        extends GeneratedMessageLite.Builder<OsData, OsDataBuilder2> implements
        MessageLiteOrBuilder {
    public OsDataBuilder2() {
        super(OsData.DEFAULT_INSTANCE);
    }
}
