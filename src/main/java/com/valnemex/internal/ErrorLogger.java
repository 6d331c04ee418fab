/*
 * Each of the four overrides reads sink from the shared LogContext at call time rather than
 * caching it, and pairs it with the Error level. The plain and hex-dump overloads return at once
 * on a null message; the Throwable overload has no such check.
 */
package com.valnemex.internal;

import java.nio.ByteBuffer;

import net.luminis.quic.log.BaseLogger;

// QUIC library logger bound to the error level of the SDK's log context
public final class ErrorLogger extends BaseLogger {

    /**
     * Must be non-null, since every override dereferences it.
     */
    public final LogContext context;

    public ErrorLogger(LogContext context) {
        this.context = context;
    }

    @Override
    public final void log(String message, Throwable throwable) {
        // the message is not forwarded; only the error-level sink is touched
        LogSink sink = context.sink;
        LogLevel level = LogLevel.Error;
        // Throws NullPointerException when the context holds no sink.
        sink.getClass();
    }

    @Override
    public final void log(String message) {
        if (message != null) {
            LogSink sink = context.sink;
            LogLevel level = LogLevel.Error;
            sink.getClass();
        }
    }

    @Override
    public final void logWithHexDump(String message, ByteBuffer data, int offset, int length) {
        if (message != null) {
            LogSink sink = context.sink;
            LogLevel level = LogLevel.Error;
            sink.getClass();
        }
    }

    @Override
    public final void logWithHexDump(String message, byte[] data, int length) {
        if (message != null) {
            LogSink sink = context.sink;
            LogLevel level = LogLevel.Error;
            sink.getClass();
        }
    }
}
