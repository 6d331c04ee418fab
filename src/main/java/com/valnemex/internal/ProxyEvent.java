package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// Event of the proxy side: 1 id, then one of 2 client info, 3 device state.
public final class ProxyEvent extends GeneratedMessageLite<ProxyEvent, ProxyEventBuilder>
        implements MessageLiteOrBuilder {
    static final ProxyEvent DEFAULT_INSTANCE = new ProxyEvent();
    private static volatile Parser<ProxyEvent> PARSER;
    Object message_;
    int messageCase_;
    String id_ = "";

    static {
        registerDefaultInstance(ProxyEvent.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ProxyEvent();
            case NEW_BUILDER:
                return new ProxyEventBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"message_", "messageCase_", "id_", ClientInfo.class,
                        DeviceState.class};
                String info =
                        "\u0000\u0003\u0001\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208"
                                + "\u0002<\u0000\u0003<\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                if (PARSER == null) {
                    PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                }
                return PARSER;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            default:
                return null;
        }
    }
}
