/*
 * Chains two DnsResolver instances: the primary is tried first, and the system-backed fallback is
 * used only when the primary gives no answer. Rules are pushed to both so they filter addresses
 * alike.
 */
package com.valnemex.internal;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.Pair;

public final class FallbackResolver implements DnsResolver {
    public final DnsResolver primary;
    public final DnsResolver fallback;

    public FallbackResolver(PrimaryResolver primary, SystemResolver fallback) {
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public final Pair resolve(String host, IpFamily family) {
        Pair primaryResult = this.primary.resolve(host, family);
        // Only a null result triggers the fallback. An exception from the primary propagates
        // without the fallback being tried.
        return primaryResult != null ? primaryResult : this.fallback.resolve(host, family);
    }

    @Override
    public final void setRules(AddressRules rules) {
        this.primary.setRules(rules);
        this.fallback.setRules(rules);
    }

    @Override
    public final List resolveAll(String host, IpFamily family) throws UnsupportedEncodingException, MalformedURLException, URISyntaxException, UnknownHostException {
        List primaryAll = this.primary.resolveAll( host, family);
        // For the full list, an empty result rather than null is what triggers the fallback.
        return primaryAll.isEmpty() ? this.fallback.resolveAll( host, family) : primaryAll;
    }
}
