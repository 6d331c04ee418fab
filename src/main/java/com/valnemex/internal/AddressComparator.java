package com.valnemex.internal;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Comparator;

// Puts the addresses of the family asked for first; ANY keeps the order they came in.
public final class AddressComparator implements Comparator<InetAddress> {
    private final IpFamily family;

    public AddressComparator(IpFamily family) {
        this.family = family;
    }

    @Override
    public int compare(InetAddress a, InetAddress b) {
        return rank(a) - rank(b);
    }

    private int rank(InetAddress address) {
        if (family == IpFamily.ANY) {
            return 0;
        }
        return (address instanceof Inet6Address) == (family == IpFamily.IPV6) ? 0 : 1;
    }
}
