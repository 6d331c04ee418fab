package com.app.test.premiumize;

/**
 * The token type of PremiumizeManager.TokenCallback. Sign-in is by API key, so no call returns a
 * token and refreshAccessToken passes null.
 */
public class PremiumizeTokenResponse {
}
