package com.valnemex.internal;

// Which resolver answered a lookup (PingResult): the system's or DNS over HTTPS (PrimaryResolver).
public enum ResolverKind {
    SYSTEM, DOH;

    public int getNumber() {
        return ordinal();
    }
}
