package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// A chunk event of a client (ClientEvent case 6); it carries no fields.
public final class ChunkMessage extends GeneratedMessageLite<ChunkMessage, ChunkMessageBuilder>
        implements MessageLiteOrBuilder {
    static final ChunkMessage DEFAULT_INSTANCE = new ChunkMessage();
    private static volatile Parser<ChunkMessage> PARSER;

    static {
        registerDefaultInstance(ChunkMessage.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ChunkMessage();
            case NEW_BUILDER:
                return new ChunkMessageBuilder();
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
