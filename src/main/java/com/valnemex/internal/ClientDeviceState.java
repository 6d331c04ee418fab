package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// Battery, network and power state of a device (ClientEvent case 3); flags are FlagState numbers.
public final class ClientDeviceState extends GeneratedMessageLite<ClientDeviceState, ClientDeviceStateBuilder>
        implements MessageLiteOrBuilder {
    static final ClientDeviceState DEFAULT_INSTANCE = new ClientDeviceState();
    private static volatile Parser<ClientDeviceState> PARSER;
    int batteryLevel_;
    int isIdle_;
    int networkType_;
    int signalStrength_;
    int isMetered_;
    int isPlugged_;
    int isRoaming_;

    static {
        registerDefaultInstance(ClientDeviceState.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ClientDeviceState();
            case NEW_BUILDER:
                return new ClientDeviceStateBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"batteryLevel_", "isIdle_", "networkType_", "signalStrength_",
                        "isMetered_", "isPlugged_", "isRoaming_"};
                String info =
                        "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0000\u0000\u0001\u0004"
                                + "\u0002\f\u0003\f\u0004\u0004\u0005\f\u0006\f\u0007\f";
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
