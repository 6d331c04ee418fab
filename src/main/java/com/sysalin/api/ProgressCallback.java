package com.sysalin.api;

/**
 * Progress of one SysalinApi search. onProgress and onProviderStart run on the searching thread,
 * onProviderComplete and onProviderError on the providers' pool threads.
 */
public interface ProgressCallback {
    void onProgress(String message);

    void onProviderStart(String providerName);

    void onProviderComplete(String providerName, int count);

    /** error is the provider's exception message and may be null. */
    void onProviderError(String providerName, String error);
}
