package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Map;

/**
 * Builder for {@link com.valnemex.internal.ClientInfo}.
 */
public final class ClientInfoBuilder extends GeneratedMessageLite.Builder<
        ClientInfo, ClientInfoBuilder> implements
        MessageLiteOrBuilder {
    public ClientInfoBuilder() {
        super(ClientInfo.DEFAULT_INSTANCE);
    }

    /**
     * Sets the fixed client id.
     */
    public ClientInfoBuilder setCid() {
        copyOnWrite();
        instance.cid_ = "YOUR_CLIENT_ID";
        return this;
    }

    /**
     * Builds the given application data and stores it.
     */
    public ClientInfoBuilder setApplicationData(ApplicationDataBuilder value) {
        copyOnWrite();
        ApplicationData applicationData = value.build();
        applicationData.getClass(); // rejects null
        instance.applicationData_ = applicationData;
        instance.bitField0_ |= 1;
        return this;
    }

    /**
     * Builds the given features and stores them.
     */
    public ClientInfoBuilder setFeatures(FeaturesBuilder value) {
        copyOnWrite();
        Features features = value.build();
        features.getClass(); // rejects null
        instance.features_ = features;
        instance.bitField0_ |= 4;
        return this;
    }

    /**
     * Builds the given OS data and stores it.
     */
    public ClientInfoBuilder setOsData(OsDataBuilder value) {
        copyOnWrite();
        OsData osData = value.build();
        osData.getClass(); // rejects null
        instance.osData_ = osData;
        instance.bitField0_ |= 2;
        return this;
    }

    /**
     * @param value The sid to set.
     */
    public ClientInfoBuilder setSid(
            String value) {
        copyOnWrite();
        value.getClass(); // rejects null
        instance.sid_ = value;
        return this;
    }

    /**
     * Adds all entries to the optional map.
     */
    public ClientInfoBuilder putAllOptional(
            Map<String, String> values) {
        copyOnWrite();
        if (!instance.optional_.isMutable()) {
            instance.optional_ = instance.optional_.mutableCopy();
        }
        instance.optional_.putAll(values);
        return this;
    }

    /**
     * Sets the protocol to {@link Protocol#PROTOCOL_QUIC_MULTI}.
     */
    public ClientInfoBuilder setProtocolQuic() {
        Protocol protocol = Protocol.PROTOCOL_QUIC_MULTI;
        copyOnWrite();
        instance.protocol_ = protocol.getNumber();
        return this;
    }

    /**
     * @param value The uid to set.
     */
    public ClientInfoBuilder setUid(
            String value) {
        copyOnWrite();
        value.getClass(); // rejects null
        instance.uid_ = value;
        return this;
    }

    /**
     * Sets the fixed SDK version.
     */
    public ClientInfoBuilder setVersion() {
        copyOnWrite();
        instance.version_ = "1.5.0-SNAPSHOT";
        return this;
    }
}
