package com.valnemex.internal;

import com.google.protobuf.Internal;

// Network a device is on (ClientDeviceState); the number is the constant's position.
public enum ClientNetworkType implements Internal.EnumLite {
    NETWORK_UNKNOWN, NETWORK_WIFI, NETWORK_CELLULAR, NETWORK_ETHERNET;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
