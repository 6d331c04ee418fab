package com.valnemex.internal;

import com.google.protobuf.Internal;

// How the address of a ConnectInfo was resolved (see ResolverKind); the number is the constant's position.
public enum ConnectDnsResolveType implements Internal.EnumLite {
    DNS_RESOLVE_UNSPECIFIED, DNS_RESOLVE_SYSTEM, DNS_RESOLVE_DOH;

    @Override
    public int getNumber() {
        return ordinal();
    }
}
