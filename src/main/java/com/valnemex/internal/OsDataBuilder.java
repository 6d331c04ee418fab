/*
 * Builder for OsData; OsData has no fields, so the builder only starts from
 * OsData.DEFAULT_INSTANCE.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class OsDataBuilder
        extends GeneratedMessageLite.Builder<OsData, OsDataBuilder> implements
        MessageLiteOrBuilder {
    public OsDataBuilder() {
        super(OsData.DEFAULT_INSTANCE);
    }
}
