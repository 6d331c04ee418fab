package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// Event a client sends: 1 id, then one of 2 session, 3 device state, 4 proxy close, 5 connect, 6 chunk.
public final class ClientEvent extends GeneratedMessageLite<ClientEvent, ClientEventBuilder>
        implements MessageLiteOrBuilder {
    static final ClientEvent DEFAULT_INSTANCE = new ClientEvent();
    private static volatile Parser<ClientEvent> PARSER;
    Object message_;
    int messageCase_;
    String id_ = "";

    static {
        registerDefaultInstance(ClientEvent.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ClientEvent();
            case NEW_BUILDER:
                return new ClientEventBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"message_", "messageCase_", "id_", SessionInfo.class,
                        ClientDeviceState.class, ProxyClose.class, ConnectInfo.class, ChunkMessage.class};
                String info =
                        "\u0000\u0006\u0001\u0000\u0001\u0006\u0006\u0000\u0000\u0000\u0001\u0208"
                                + "\u0002<\u0000\u0003<\u0000\u0004<\u0000\u0005<\u0000\u0006<\u0000";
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
