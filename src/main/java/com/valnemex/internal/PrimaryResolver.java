/*
 * resolveAll sends one GET request per record type, keeps the A and AAAA answers, drops the
 * addresses that the current rules block, and sorts the rest by the preferred family. resolve
 * times that whole call and pairs the first address with a DOH PingResult. Errors end as null in
 * resolve; in resolveAll, a record type whose request fails is skipped.
 */
package com.valnemex.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

// Resolves over DNS over HTTPS (the JSON form: GET ENDPOINT?name=host&type=A|AAAA answers
// {"Status":0,"Answer":[{"type":1,"data":"192.0.2.1"}]}). An unreachable server or a bad reply
// gives no address, so FallbackResolver then asks the system.
public final class PrimaryResolver implements DnsResolver {
    public static final String ENDPOINT = "https://dns.example/resolve";
    public AddressRules rules = new AddressRules(Collections.emptyList(), Collections.emptyList());

    @Override
    public final Pair resolve(String host, IpFamily family) {
        long start = System.nanoTime();
        try {
            List all = resolveAll(host, family);
            // Nanoseconds are truncated to whole milliseconds, so 12,700,000 ns gives 12. With ANY
            // the time covers both requests.
            int latencyMs = (int) ((System.nanoTime() - start) / 1000000);
            // The sort in resolveAll has already put an address of the preferred family first, if
            // there is one.
            return all.isEmpty() ? null : new Pair(all.get(0), new PingResult(ResolverKind.DOH, latencyMs));
        } catch (Exception e) {
            // Errors from building the URL or encoding the host also land here, so a caller cannot
            // tell a failure from a host with no address.
            return null;
        }
    }

    @Override
    public final void setRules(AddressRules rules) {
        this.rules = rules;
    }

    @Override
    public final List resolveAll(String host, IpFamily family) throws UnsupportedEncodingException,
            MalformedURLException, URISyntaxException, UnknownHostException {
        List<InetAddress> found = new ArrayList<>();
        // ANY sends two requests, A and then AAAA; IPV4 and IPV6 send one each.
        String[] types = family == IpFamily.IPV4 ? new String[] {"A"}
                : family == IpFamily.IPV6 ? new String[] {"AAAA"} : new String[] {"A", "AAAA"};
        for (String type : types) {
            // The host is URL-encoded, so "a b" is sent as "a+b".
            URL url = new URI(ENDPOINT + "?name=" + URLEncoder.encode(host, "UTF-8") + "&type=" + type)
                    .toURL();
            // Any IO or runtime error for one type skips only that type, so A results are still
            // returned when the AAAA request fails.
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Accept", "application/dns-json");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
                JsonArray answers = new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("Answer");
                in.close();
                // A reply without "Answer", such as one with no records, gives an empty loop
                // instead of a NullPointerException.
                for (JsonElement element : answers == null ? new JsonArray() : answers) {
                    JsonObject answer = element.getAsJsonObject();
                    int code = answer.get("type").getAsInt();
                    // DNS type 1 is A and 28 is AAAA; other records, such as a CNAME (5), are
                    // skipped.
                    if (code == 1 || code == 28) {
                        byte[] ip = InetAddress.getByName(answer.get("data").getAsString()).getAddress();
                        // getByAddress attaches the queried host as the address's name.
                        found.add(InetAddress.getByAddress(host, ip));
                    }
                }
            } catch (IOException | RuntimeException e) {
                // no answer from this server for this type
            }
        }
        // Filtering happens after both types have been gathered and before sorting, so a blocked
        // address can never be the one that resolve returns.
        found.removeIf(address -> rules.isBlocked(address.getAddress()));
        found.sort(new AddressComparator(family));
        return found;
    }
}
