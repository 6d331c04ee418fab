package com.valnemex.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.time.Duration;
import kotlin.time.TimeSource;

public final class SystemResolver implements DnsResolver {
    public AddressRules rules = new AddressRules(CollectionsKt.emptyList(), CollectionsKt.emptyList());

    @Override
    public final Pair resolve(String host, IpFamily family) {
        long startTime = TimeSource.Monotonic.INSTANCE.markNow_z9LOYto();
        Object ip;
        // A failed lookup or an empty result counts as no address
        try {
            ip = Result.constructor_impl((InetAddress) CollectionsKt.first(resolveAll(host, family)));
        } catch (Throwable e) {
            ip = Result.constructor_impl(ResultKt.createFailure(e));
        }
        if (Result.isFailure_impl(ip)) {
            ip = null;
        }
        InetAddress ipAddress = (InetAddress) ip;
        int latencyMs = (int) Duration.getInWholeMilliseconds_impl(TimeSource.Monotonic.ValueTimeMark.elapsedNow_UwyO8pc_2(startTime));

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
            if (!this.rules.isBlocked(inet.getAddress())) {
                filteredList.add(inet);
            }
        }
        List mutableList = CollectionsKt.toMutableList(filteredList);
        if (mutableList.size() > 1) {
            CollectionsKt.sortWith(mutableList, new AddressComparator(family));
        }
        return mutableList;
    }
}
