package com.valnemex.internal;

// Address family a lookup prefers; ANY keeps the resolver's order (see AddressComparator).
public enum IpFamily {
    ANY, IPV4, IPV6;

    public int getNumber() {
        return ordinal();
    }
}
