/*
 * Builds SessionInfo messages for a session: ids, version, protocol, nested application, OS and
 * feature data, and an optional map. The setters copy the instance on first write and return this.
 * The nested setters build their builder at call time and mark presence in bitField0_, while the
 * fixed-value setters write constants and take no arguments.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.Map;

public final class SessionInfoBuilder
        extends GeneratedMessageLite.Builder<SessionInfo, SessionInfoBuilder> implements
        MessageLiteOrBuilder {
    public SessionInfoBuilder() {
        super(SessionInfo.DEFAULT_INSTANCE);
    }

    public final SessionInfoBuilder setDefaultCid() {
        copyOnWrite();
        SessionInfo instance = this.instance;
        // Writes a fixed constant, overwriting any cid held before.
        instance.cid_ = "CID_PLACEHOLDER";
        return this;
    }

    public final SessionInfoBuilder setApplicationData(ApplicationDataBuilder builder) {
        copyOnWrite();
        SessionInfo instance = this.instance;
        ApplicationData value = builder.build();
        value.getClass();
        instance.applicationData_ = value;
        // Bit 1 marks application data as present; setOsData uses 2 and setFeatures 4, so setting
        // application data and features gives bitField0_ 1|4 = 5.
        instance.bitField0_ |= 1;
        return this;
    }

    public final SessionInfoBuilder setFeatures(FeaturesBuilder builder) {
        copyOnWrite();
        SessionInfo instance = this.instance;
        Features value = builder.build();
        value.getClass();
        instance.features_ = value;
        instance.bitField0_ |= 4;
        return this;
    }

    public final SessionInfoBuilder setOsData(SessionOsDataBuilder builder) {
        copyOnWrite();
        SessionInfo instance = this.instance;
        SessionOsData value = builder.build();
        value.getClass();
        instance.osData_ = value;
        instance.bitField0_ |= 2;
        return this;
    }

    public final SessionInfoBuilder setSid(String value) {
        copyOnWrite();
        SessionInfo instance = this.instance;
        value.getClass();
        instance.sid_ = value;
        return this;
    }

    public final SessionInfoBuilder putAllOptional(Map values) {
        copyOnWrite();
        SessionInfo instance = this.instance;
        // copy the shared map before the first write
        if (!instance.optional_.isMutable()) {
            instance.optional_ = instance.optional_.mutableCopy();
        }
        // Keys already present get the new values; an empty map changes nothing.
        instance.optional_.putAll(values);
        return this;
    }

    public final SessionInfoBuilder setQuicMultiProtocol() {
        // The protocol is always QUIC multi, stored as its enum number.
        ProtocolType protocol = ProtocolType.PROTOCOL_QUIC_MULTI;
        copyOnWrite();
        SessionInfo instance = this.instance;
        instance.protocol_ = protocol.getNumber();
        return this;
    }

    public final SessionInfoBuilder setUid(String value) {
        copyOnWrite();
        SessionInfo instance = this.instance;
        value.getClass();
        instance.uid_ = value;
        return this;
    }

    public final SessionInfoBuilder setDefaultVersion() {
        copyOnWrite();
        SessionInfo instance = this.instance;
        // A fixed version string, not taken from the caller.
        instance.version_ = "1.5.0-SNAPSHOT";
        return this;
    }
}
