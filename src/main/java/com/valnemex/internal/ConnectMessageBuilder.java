/*
 * Builder for ConnectMessage; ConnectMessage has no fields, so the builder only starts from its
 * default instance.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ConnectMessageBuilder
        extends GeneratedMessageLite.Builder<ConnectMessage, ConnectMessageBuilder> implements
        MessageLiteOrBuilder {
    public ConnectMessageBuilder() {
        super(ConnectMessage.DEFAULT_INSTANCE);
    }
}
