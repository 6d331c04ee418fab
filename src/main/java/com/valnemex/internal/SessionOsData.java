package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// OS part of SessionInfo; it carries no fields.
public final class SessionOsData extends GeneratedMessageLite<SessionOsData, SessionOsDataBuilder>
        implements MessageLiteOrBuilder {
    static final SessionOsData DEFAULT_INSTANCE = new SessionOsData();
    private static volatile Parser<SessionOsData> PARSER;

    static {
        registerDefaultInstance(SessionOsData.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SessionOsData();
            case NEW_BUILDER:
                return new SessionOsDataBuilder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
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
