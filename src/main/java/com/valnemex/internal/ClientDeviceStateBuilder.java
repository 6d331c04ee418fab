/*
 * Builds a ClientDeviceState one field at a time on top of GeneratedMessageLite.Builder. Each
 * setter first calls copyOnWrite, so it writes into the builder's own instance and not into the
 * shared default. It then stores the value and returns the builder, so calls can be chained in any
 * order. Enum arguments are stored as their getNumber value, which is the constant's ordinal.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class ClientDeviceStateBuilder
        extends GeneratedMessageLite.Builder<ClientDeviceState, ClientDeviceStateBuilder> implements
        MessageLiteOrBuilder {
    /**
     * Starts from ClientDeviceState.DEFAULT_INSTANCE, so any field left unset keeps that
     * instance's value.
     */
    public ClientDeviceStateBuilder() {
        super(ClientDeviceState.DEFAULT_INSTANCE);
    }

    /**
     * Stored without a range check; any int, including a negative one, is kept.
     */
    public final ClientDeviceStateBuilder setBatteryLevel(int value) {
        // This call must come before this.instance is read, because it may replace the instance
        // with a fresh copy; reading first would write into the old object.
        copyOnWrite();
        ClientDeviceState instance = this.instance;
        instance.batteryLevel_ = value;
        return this;
    }

    public final ClientDeviceStateBuilder setIdle(FlagState value) {
        copyOnWrite();
        ClientDeviceState instance = this.instance;
        // FlagState is stored as its number, the same way as for metered, plugged and roaming.
        instance.isIdle_ = value.getNumber();
        return this;
    }

    public final ClientDeviceStateBuilder setNetworkType(ClientNetworkType value) {
        copyOnWrite();
        ClientDeviceState instance = this.instance;
        // Stored as the ordinal, so NETWORK_CELLULAR becomes 2; a null value throws at getNumber
        // after the copy has already been made.
        instance.networkType_ = value.getNumber();
        return this;
    }

    /**
     * Signal strength is likewise stored unchecked.
     */
    public final ClientDeviceStateBuilder setSignalStrength(int value) {
        copyOnWrite();
        ClientDeviceState instance = this.instance;
        instance.signalStrength_ = value;
        return this;
    }

    public final ClientDeviceStateBuilder setMetered(FlagState value) {
        copyOnWrite();
        ClientDeviceState instance = this.instance;
        // FLAG_ON is stored as 2 and FLAG_OFF as 1.
        instance.isMetered_ = value.getNumber();
        return this;
    }

    public final ClientDeviceStateBuilder setPlugged(FlagState value) {
        copyOnWrite();
        ClientDeviceState instance = this.instance;
        instance.isPlugged_ = value.getNumber();
        return this;
    }

    public final ClientDeviceStateBuilder setRoaming(FlagState value) {
        copyOnWrite();
        ClientDeviceState instance = this.instance;
        instance.isRoaming_ = value.getNumber();
        return this;
    }
}
