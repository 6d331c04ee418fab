/*
 * Gson fills the account fields, and the Long wrappers stay null when the reply lacks them.
 * isSuccess compares from the constant's side, so a null status gives false instead of throwing.
 */
package com.app.test.premiumize;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of account/info. premium_until is in seconds since the epoch; limit_used and
 * space_used are in bytes.
 */
public class PremiumizeUserInfo {
    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("customer_id")
    private String customerId;

    @SerializedName("premium_until")
    private Long premiumUntil;

    @SerializedName("limit_used")
    private Long limitUsed;

    @SerializedName("space_used")
    private Long spaceUsed;

    public boolean isSuccess() { return "success".equals(status); }
    public String getStatus() { return status; }
    public String getMessage() { return message; }
    public String getCustomerId() { return customerId; }
    public Long getPremiumUntil() { return premiumUntil; }
    public Long getLimitUsed() { return limitUsed; }
    public Long getSpaceUsed() { return spaceUsed; }

    public boolean isPremium() {
        // premiumUntil is in seconds and currentTimeMillis in milliseconds, so it is scaled by
        // 1000, turning 2000 s into 2,000,000 ms before the comparison; a null or past value gives
        // false.
        return premiumUntil != null && premiumUntil * 1000 > System.currentTimeMillis();
    }
}
