package com.valnemex.internal;

// How a lookup went: which resolver answered and how long it took.
public final class PingResult {
    public final ResolverKind kind;
    public final int latencyMs;

    public PingResult(ResolverKind kind, int latencyMs) {
        this.kind = kind;
        this.latencyMs = latencyMs;
    }
}
