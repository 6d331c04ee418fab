package com.valnemex.internal;

import com.google.protobuf.Internal;

// Why a proxy connection closed (ProxyClose.reason_); the number is the constant's position.
public enum ProxyCloseReason implements Internal.EnumLite {
    CLOSE_REASON_UNSPECIFIED, CLOSE_REASON_NORMAL, CLOSE_REASON_ERROR;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
