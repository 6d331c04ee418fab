package com.valnemex.internal;

import com.google.protobuf.Internal;

// A yes/no device flag of ClientDeviceState, with unset as 0; the number is the constant's position.
public enum FlagState implements Internal.EnumLite {
    FLAG_UNSPECIFIED, FLAG_OFF, FLAG_ON;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
