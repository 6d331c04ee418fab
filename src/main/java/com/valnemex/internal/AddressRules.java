package com.valnemex.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

// Which resolved addresses a resolver leaves out. Each rule is an address literal or a range
// ("10.0.0.0/8", "fd00::/8"); an address is blocked when a blocked rule holds it and no allowed
// rule does.
public final class AddressRules {
    private final List<String> blocked;
    private final List<String> allowed;

    public AddressRules(List<String> blocked, List<String> allowed) {
        this.blocked = blocked;
        this.allowed = allowed;
    }

    public boolean isBlocked(byte[] address) {
        return holds(blocked, address) && !holds(allowed, address);
    }

    private static boolean holds(List<String> rules, byte[] address) {
        next:
        for (String rule : rules) {
            int slash = rule.indexOf('/');
            byte[] range;
            try {
                range = InetAddress.getByName(slash < 0 ? rule : rule.substring(0, slash)).getAddress();
            } catch (UnknownHostException e) {
                continue;
            }
            if (range.length != address.length) {
                continue;
            }
            int bits = slash < 0 ? range.length * 8 : Integer.parseInt(rule.substring(slash + 1));
            for (int bit = 0; bit < bits; bit++) {
                int mask = 0x80 >> (bit % 8);
                if ((range[bit / 8] & mask) != (address[bit / 8] & mask)) {
                    continue next;
                }
            }
            return true;
        }
        return false;
    }
}
