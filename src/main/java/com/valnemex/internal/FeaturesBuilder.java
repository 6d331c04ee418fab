/*
 * Builder for Features; Features has no fields, so the builder only starts from
 * Features.DEFAULT_INSTANCE.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class FeaturesBuilder
        extends GeneratedMessageLite.Builder<Features, FeaturesBuilder> implements
        MessageLiteOrBuilder {
    public FeaturesBuilder() {
        super(Features.DEFAULT_INSTANCE);
    }
}
