package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class ProxyStream extends GeneratedMessageLite<ProxyStream, ProxyStreamBuilder>
        implements MessageLiteOrBuilder {
    // use this single instance to get default values
    static final ProxyStream DEFAULT_INSTANCE;
    public static final int ID_FIELD_NUMBER = 1;
    public static final int PROXY_ID_FIELD_NUMBER = 2;
    public static final int CONNECT_FIELD_NUMBER = 5;
    public static final int CHUNK_FIELD_NUMBER = 6;
    public static final int CLOSE_FIELD_NUMBER = 7;
    public static final int CONNECTED_FIELD_NUMBER = 8;
    private static volatile Parser<ProxyStream> PARSER;
    Object message_;
    int messageCase_ = 0;
    String id_ = "";
    String proxyId_ = "";

    public final String getId() {
        return this.id_;
    }

    public final String getProxyId() {
        return this.proxyId_;
    }

    public static ProxyStream parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static ProxyStreamBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public ProxyStream() {
    }

    public final DataChunk getChunk() {
        return messageCase_ == CHUNK_FIELD_NUMBER ? (DataChunk) message_ : DataChunk.DEFAULT_INSTANCE;
    }

    public final Close getClose() {
        return messageCase_ == CLOSE_FIELD_NUMBER ? (Close) message_ : Close.DEFAULT_INSTANCE;
    }

    public final ConnectMessage getConnect() {
        return messageCase_ == CONNECT_FIELD_NUMBER ? (ConnectMessage) message_ : ConnectMessage.DEFAULT_INSTANCE;
    }

    public final ConnectedInfo getConnected() {
        return messageCase_ == CONNECTED_FIELD_NUMBER ? (ConnectedInfo) message_ : ConnectedInfo.DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0,
                                      Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ProxyStream();
            }
            case NEW_BUILDER: {
                return new ProxyStreamBuilder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = {"message_", "messageCase_", "id_", "proxyId_", ConnectMessage.class,
                        DataChunk.class, Close.class, ConnectedInfo.class};
                String info =
                        "\u0000\u0006\u0001\u0000\u0001\b\u0006\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0005"
                                + "<\u0000\u0006<\u0000\u0007<\u0000\b<\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<ProxyStream> parser = PARSER;
                if (parser == null) {
                    synchronized (ProxyStream.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<ProxyStream>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return Byte.valueOf((byte) 1);
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }

    // 1 connect, 2 chunk, 3 close, 4 connected, 5 not set, 0 for any other case
    public final int getMessageCaseNumber() {
        switch (messageCase_) {
            case 0:
                return 5;
            case CONNECT_FIELD_NUMBER:
                return 1;
            case CHUNK_FIELD_NUMBER:
                return 2;
            case CLOSE_FIELD_NUMBER:
                return 3;
            case CONNECTED_FIELD_NUMBER:
                return 4;
            default:
                return 0;
        }
    }

    static {
        DEFAULT_INSTANCE = new ProxyStream();
        GeneratedMessageLite.registerDefaultInstance(ProxyStream.class, DEFAULT_INSTANCE);
    }
}
