/*
 * Builder for the field-less SessionOsData message, starting each build from its shared default
 * instance.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SessionOsDataBuilder
        extends GeneratedMessageLite.Builder<SessionOsData, SessionOsDataBuilder> implements
        MessageLiteOrBuilder {
    public SessionOsDataBuilder() {
        super(SessionOsData.DEFAULT_INSTANCE);
    }
}
