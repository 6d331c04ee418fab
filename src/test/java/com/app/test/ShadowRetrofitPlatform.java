package com.app.test;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Test host: on a device Retrofit calls enqueue callbacks on the main thread; under Robolectric it
 * takes the plain JVM platform and calls them on OkHttp's threads, where views can't be touched.
 * This gives it the main looper, as on a device (robolectric.properties registers it).
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        return new Handler(Looper.getMainLooper())::post;
    }
}
