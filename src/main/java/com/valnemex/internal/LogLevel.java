package com.valnemex.internal;

// Level of a record in the SDK's log; ErrorLogger writes at Error.
public enum LogLevel {
    Error;

    public int getNumber() {
        return ordinal();
    }
}
