package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// The close of a proxy connection (ClientEvent case 4): a ProxyCloseReason number and the proxy id.
public final class ProxyClose extends GeneratedMessageLite<ProxyClose, ProxyCloseBuilder>
        implements MessageLiteOrBuilder {
    static final ProxyClose DEFAULT_INSTANCE = new ProxyClose();
    private static volatile Parser<ProxyClose> PARSER;
    int reason_;
    String proxyId_ = "";

    static {
        registerDefaultInstance(ProxyClose.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ProxyClose();
            case NEW_BUILDER:
                return new ProxyCloseBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"reason_", "proxyId_"};
                String info =
                        "\u0000\u0002\u0000\u0000\u0001\u0002\u0002\u0000\u0000\u0000\u0001\f"
                                + "\u0002\u0208";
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
