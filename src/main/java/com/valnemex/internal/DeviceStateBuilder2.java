package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DeviceStateBuilder2
        extends GeneratedMessageLite.Builder<DeviceState2, DeviceStateBuilder2> implements
        MessageLiteOrBuilder {
    public DeviceStateBuilder2() {
        super(DeviceState2.DEFAULT_INSTANCE);
    }

    /**
     * Stored without a range check; any int, including a negative one, is kept.
     */
    public final DeviceStateBuilder2 setBatteryLevel(int value) {
        copyOnWrite();
        DeviceState2 instance = this.instance;
        instance.batteryLevel_ = value;
        return this;
    }

    public final DeviceStateBuilder2 setIdle(FlagState value) {
        copyOnWrite();
        DeviceState2 instance = this.instance;
        // FlagState is stored as its number, the same way as for metered, plugged and roaming.
        instance.isIdle_ = value.getNumber();
        return this;
    }

    public final DeviceStateBuilder2 setNetworkType(NetworkType2 value) {
        copyOnWrite();
        DeviceState2 instance = this.instance;
        instance.networkType_ = value.getNumber();
        return this;
    }

    /**
     * Signal strength is likewise stored unchecked.
     */
    public final DeviceStateBuilder2 setSignalStrength(int value) {
        copyOnWrite();
        DeviceState2 instance = this.instance;
        instance.signalStrength_ = value;
        return this;
    }

    public final DeviceStateBuilder2 setMetered(FlagState value) {
        copyOnWrite();
        DeviceState2 instance = this.instance;
        instance.isMetered_ = value.getNumber();
        return this;
    }

    public final DeviceStateBuilder2 setPlugged(FlagState value) {
        copyOnWrite();
        DeviceState2 instance = this.instance;
        instance.isPlugged_ = value.getNumber();
        return this;
    }

    public final DeviceStateBuilder2 setRoaming(FlagState value) {
        copyOnWrite();
        DeviceState2 instance = this.instance;
        instance.isRoaming_ = value.getNumber();
        return this;
    }
}
