package com.valnemex.internal;

import com.google.protobuf.Internal;

// A yes/no device flag of DeviceState, with unset as 0; the number is the constant's position.
public enum BoolFlag implements Internal.EnumLite {
    BOOL_UNSPECIFIED, BOOL_FALSE, BOOL_TRUE;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
