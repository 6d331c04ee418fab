package com.valnemex.internal;

// The SDK's log context: the sink ErrorLogger writes to.
public final class LogContext {
    public final LogSink sink;

    public LogContext(LogSink sink) {
        this.sink = sink;
    }
}
