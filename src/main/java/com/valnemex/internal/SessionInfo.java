package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

// A client's session (ClientEvent case 2), laid out as ClientInfo, with SessionOsData for the OS.
public final class SessionInfo extends GeneratedMessageLite<SessionInfo, SessionInfoBuilder>
        implements MessageLiteOrBuilder {
    static final SessionInfo DEFAULT_INSTANCE = new SessionInfo();
    private static volatile Parser<SessionInfo> PARSER;
    int bitField0_;
    String cid_ = "";
    ApplicationData applicationData_;
    Features features_;
    SessionOsData osData_;
    String sid_ = "";
    MapFieldLite<String, String> optional_ = MapFieldLite.emptyMapField();
    int protocol_;
    String uid_ = "";
    String version_ = "";

    static {
        registerDefaultInstance(SessionInfo.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new SessionInfo();
            case NEW_BUILDER:
                return new SessionInfoBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {"bitField0_", "cid_", "applicationData_", "features_",
                        "osData_", "sid_", "optional_", ClientInfo.OPTIONAL_ENTRY, "protocol_",
                        "uid_", "version_"};
                String info =
                        "\u0000\t\u0000\u0001\u0001\t\t\u0001\u0000\u0000\u0001\u0208\u0002\u1009"
                                + "\u0000\u0003\u1009\u0002\u0004\u1009\u0001\u0005\u0208\u00062\u0007\f\b"
                                + "\u0208\t\u0208";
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
