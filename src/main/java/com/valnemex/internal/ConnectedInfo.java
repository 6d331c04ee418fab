package com.valnemex.internal;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// A connection a proxy stream reached (ProxyStream case 8); times in ms, ip as raw bytes.
public final class ConnectedInfo extends GeneratedMessageLite<ConnectedInfo, ConnectedInfoBuilder>
        implements MessageLiteOrBuilder {
    static final ConnectedInfo DEFAULT_INSTANCE = new ConnectedInfo();
    private static volatile Parser<ConnectedInfo> PARSER;
    int connectTime_;
    int dnsResolveType_;
    ByteString ip_ = ByteString.EMPTY;
    int dnsLookupTime_;

    static {
        registerDefaultInstance(ConnectedInfo.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ConnectedInfo();
            case NEW_BUILDER:
                return new ConnectedInfoBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"connectTime_", "dnsResolveType_", "ip_", "dnsLookupTime_"};
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0004"
                                + "\u0002\f\u0003\n\u0004\u0004";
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
