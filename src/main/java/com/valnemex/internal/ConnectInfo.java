package com.valnemex.internal;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// A connection the client made for a proxy (ClientEvent case 5); times in ms, ip as raw bytes.
public final class ConnectInfo extends GeneratedMessageLite<ConnectInfo, ConnectInfoBuilder>
        implements MessageLiteOrBuilder {
    static final ConnectInfo DEFAULT_INSTANCE = new ConnectInfo();
    private static volatile Parser<ConnectInfo> PARSER;
    int connectTime_;
    int dnsResolveType_;
    ByteString ip_ = ByteString.EMPTY;
    String proxyId_ = "";
    int dnsLookupTime_;

    static {
        registerDefaultInstance(ConnectInfo.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ConnectInfo();
            case NEW_BUILDER:
                return new ConnectInfoBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"connectTime_", "dnsResolveType_", "ip_", "proxyId_",
                        "dnsLookupTime_"};
                String info =
                        "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0000\u0000\u0001\u0004"
                                + "\u0002\f\u0003\n\u0004\u0208\u0005\u0004";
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
