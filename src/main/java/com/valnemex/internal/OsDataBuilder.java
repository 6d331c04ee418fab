package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class OsDataBuilder
        extends GeneratedMessageLite.Builder<OsData2, OsDataBuilder> implements
        MessageLiteOrBuilder {
    public OsDataBuilder() {
        super(OsData2.DEFAULT_INSTANCE);
    }
}
