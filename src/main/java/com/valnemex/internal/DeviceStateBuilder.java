/*
 * Builds a DeviceState protobuf-lite message through chained setters. Each setter fills one field
 * of the builder's working instance and returns the builder. Setters taking BoolFlag or
 * NetworkType store the enum's wire number in an int field rather than the enum itself.
 */
package com.valnemex.internal;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DeviceStateBuilder extends GeneratedMessageLite.Builder<DeviceState, DeviceStateBuilder> implements MessageLiteOrBuilder {

    public DeviceStateBuilder() {
        // Starts from the shared default instance. copyOnWrite in each setter copies it before the
        // first change, so the default itself is never altered.
        super(DeviceState.DEFAULT_INSTANCE);
    }

    public final DeviceStateBuilder setBatteryLevel(int batteryLevel) {
        // copyOnWrite must come before touching instance, or a message already built from this
        // builder would be changed as well.
        copyOnWrite();
        this.instance.batteryLevel_ = batteryLevel;
        return this;
    }

    public final DeviceStateBuilder setIdle(BoolFlag flag) {
        copyOnWrite();
        DeviceState instance_ = this.instance;
        instance_.getClass();
        // A null flag throws here from getNumber, leaving the field unchanged.
        instance_.isIdle_ = flag.getNumber();
        return this;
    }

    public final DeviceStateBuilder setNetworkType(NetworkType networkType) {
        copyOnWrite();
        DeviceState instance_ = this.instance;
        instance_.getClass();
        instance_.networkType_ = networkType.getNumber();
        return this;
    }

    public final DeviceStateBuilder setSignalStrength(int signalStrength) {
        copyOnWrite();
        this.instance.signalStrength_ = signalStrength;
        return this;
    }

    public final DeviceStateBuilder setMetered(BoolFlag flag) {
        copyOnWrite();
        DeviceState instance_ = this.instance;
        instance_.getClass();
        instance_.isMetered_ = flag.getNumber();
        return this;
    }

    public final DeviceStateBuilder setPlugged(BoolFlag flag) {
        copyOnWrite();
        DeviceState instance_ = this.instance;
        instance_.getClass();
        instance_.isPlugged_ = flag.getNumber();
        return this;
    }

    public final DeviceStateBuilder setRoaming(BoolFlag flag) {
        copyOnWrite();
        DeviceState instance_ = this.instance;
        instance_.getClass();
        instance_.isRoaming_ = flag.getNumber();
        return this;
    }
}
