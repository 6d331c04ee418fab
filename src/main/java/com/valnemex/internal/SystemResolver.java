/*
 * Resolves host names through InetAddress.getAllByName, drops the addresses the current
 * AddressRules block, and orders the rest with AddressComparator for the requested family. resolve
 * returns the first remaining address together with the lookup time, tagged as a SYSTEM result.
 */
package com.valnemex.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class SystemResolver implements DnsResolver {
    /**
     * Until setRules is called, the rules are built from two empty lists.
     */
    public AddressRules rules = new AddressRules(CollectionsKt.emptyList(), CollectionsKt.emptyList());

    @Override
    public final Pair resolve(String host, IpFamily family) {
        long startTime = System.nanoTime();
        InetAddress ipAddress;
        // A failed lookup or an empty result counts as no address
        try {
            ipAddress = (InetAddress) CollectionsKt.first(resolveAll(host, family));
        } catch (Throwable e) {
            ipAddress = null;
        }
        // Elapsed nanoseconds divided by 1,000,000 truncate to whole milliseconds, so 2,700,000 ns
        // gives 2.
        int latencyMs = (int) ((System.nanoTime() - startTime) / 1000000);

        if (ipAddress == null) {
            return null;
        }
        return new Pair(ipAddress, new PingResult(ResolverKind.SYSTEM, latencyMs));
    }

    @Override
    public final void setRules(AddressRules rules) {
        this.rules = rules;
    }

    @Override
    public final List resolveAll(String host, IpFamily family) throws UnknownHostException {
        InetAddress[] allByName = InetAddress.getAllByName(host);
        Collection filteredList = new ArrayList();
        for (InetAddress inet : allByName) {
            // Blocking is checked on the raw address bytes, which are 4 bytes for IPv4 and 16 for
            // IPv6.
            if (!this.rules.isBlocked(inet.getAddress())) {
                filteredList.add(inet);
            }
        }
        List mutableList = CollectionsKt.toMutableList(filteredList);
        // Sorting is skipped for zero or one address since there is nothing to order. The
        // comparator decides which address resolve picks first.
        if (mutableList.size() > 1) {
            CollectionsKt.sortWith(mutableList, new AddressComparator(family));
        }
        return mutableList;
    }
}
