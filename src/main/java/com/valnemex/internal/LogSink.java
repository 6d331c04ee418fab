package com.valnemex.internal;

// Where the SDK's log records go (LogContext.sink).
public interface LogSink {
}
