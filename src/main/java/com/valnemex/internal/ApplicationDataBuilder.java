/*
 * Builder for the field-less ApplicationData message, starting from its shared default instance.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ApplicationDataBuilder
        extends GeneratedMessageLite.Builder<ApplicationData, ApplicationDataBuilder> implements
        MessageLiteOrBuilder {
    public ApplicationDataBuilder() {
        super(ApplicationData.DEFAULT_INSTANCE);
    }
}
