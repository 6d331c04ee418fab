package com.valnemex.internal;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.List;

import kotlin.Pair;

// Looks up a host's addresses, leaving out those its AddressRules block.
public interface DnsResolver {
    // The first address and how the lookup went (a PingResult), or null when there is none.
    Pair resolve(String host, IpFamily family);

    void setRules(AddressRules rules);

    // All addresses, those of the family first.
    List resolveAll(String host, IpFamily family) throws UnsupportedEncodingException,
            MalformedURLException, URISyntaxException, UnknownHostException;
}
