package com.valnemex.internal;

import com.google.protobuf.Internal;

// Transport of a client (ClientInfo.protocol_); the number is the constant's position.
public enum Protocol implements Internal.EnumLite {
    PROTOCOL_UNSPECIFIED, PROTOCOL_QUIC_MULTI;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
