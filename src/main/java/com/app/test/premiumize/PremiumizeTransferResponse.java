package com.app.test.premiumize;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of transfer/create: the id of the new transfer.
 */
public class PremiumizeTransferResponse {
    @SerializedName("id")
    private String id;

    public String getId() { return id; }
}
