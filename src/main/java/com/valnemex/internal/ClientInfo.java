package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MapEntryLite;
import com.google.protobuf.MapFieldLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.WireFormat;

// Who a client is (ProxyEvent case 2); bitField0_ marks the set messages: 1 app, 2 OS, 4 features.
public final class ClientInfo extends GeneratedMessageLite<ClientInfo, ClientInfoBuilder>
        implements MessageLiteOrBuilder {
    static final ClientInfo DEFAULT_INSTANCE = new ClientInfo();
    // entry type of the optional_ map, shared with SessionInfo
    static final MapEntryLite<String, String> OPTIONAL_ENTRY = MapEntryLite.newDefaultInstance(
            WireFormat.FieldType.STRING, "", WireFormat.FieldType.STRING, "");
    private static volatile Parser<ClientInfo> PARSER;
    int bitField0_;
    String cid_ = "";
    ApplicationData applicationData_;
    Features features_;
    OsData osData_;
    String sid_ = "";
    MapFieldLite<String, String> optional_ = MapFieldLite.emptyMapField();
    int protocol_;
    String uid_ = "";
    String version_ = "";

    static {
        registerDefaultInstance(ClientInfo.class, DEFAULT_INSTANCE);
    }

    @Override
    public final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ClientInfo();
            case NEW_BUILDER:
                return new ClientInfoBuilder();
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
