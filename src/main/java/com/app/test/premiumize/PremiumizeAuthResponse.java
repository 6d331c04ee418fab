/*
 * Gson maps the reply's code, user_code, verification_uri, expires_in and interval keys into
 * read-only fields.
 */
package com.app.test.premiumize;

import com.google.gson.annotations.SerializedName;

public class PremiumizeAuthResponse {
    @SerializedName("code")
    private String deviceCode;

    @SerializedName("user_code")
    private String userCode;

    @SerializedName("verification_uri")
    private String verificationUrl;

    @SerializedName("expires_in")
    private int expiresIn;

    @SerializedName("interval")
    private int interval;

    // Verification URL with the user code appended
    public String getDirectVerificationUrl() {
        // Plain string concatenation, so a missing URI or user code shows up as the text null in
        // the result.
        return verificationUrl + "?code=" + userCode;
    }

    public String getDeviceCode() { return deviceCode; }
    public String getUserCode() { return userCode; }
    public String getVerificationUrl() { return verificationUrl; }
    public int getExpiresIn() { return expiresIn; }
    public int getInterval() { return interval; }
}
