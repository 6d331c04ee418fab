/*
 * Holds the device-code reply that startDeviceAuth passes to its callback, filled by Gson through
 * the SerializedName keys. The device code is the value that pollDeviceCredentials later sends
 * back. All fields are read-only from outside, through getters, with no setters.
 */
package com.app.test.realdebrid;

import com.google.gson.annotations.SerializedName;

public class RealDebridAuthResponse {
    @SerializedName("device_code")
    private String deviceCode;

    @SerializedName("user_code")
    private String userCode;

    @SerializedName("verification_url")
    private String verificationUrl;

    @SerializedName("direct_verification_url")
    private String directVerificationUrl;

    @SerializedName("expires_in")
    private int expiresIn;

    @SerializedName("interval")
    private int interval;

    public String getDeviceCode() { return deviceCode; }
    public String getUserCode() { return userCode; }
    public String getVerificationUrl() { return verificationUrl; }
    public String getDirectVerificationUrl() { return directVerificationUrl; }
    public int getExpiresIn() { return expiresIn; }
    public int getInterval() { return interval; }
}
