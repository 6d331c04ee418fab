/*
 * Checks the protobuf-lite messages made by this package's builders: each is serialized, parsed
 * back through its own parser and compared, then fields of the parsed copy are read directly. The
 * shared ClientEventBuilder, ProxyEventBuilder and ProxyStream builder keep their ids across
 * builds, so successive builds differ by the case message set last. The resolver tests check
 * FallbackResolver taking answers from PrimaryResolver before SystemResolver and filtering by
 * address family. They also check AddressRules, whose first list blocks address ranges and whose
 * second list lets single addresses through again.
 */
package com.valnemex.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.junit.Test;

// Messages through bytes and back, and the resolvers (PrimaryResolver asks the DnsStub stand-in).
public class InternalTest {

    @SuppressWarnings("unchecked")
    static <M extends MessageLite> M reread(M message) throws Exception {
        // The parser's type is a wildcard, hence the unchecked cast; equality after the round trip
        // shows every set field survived encoding.
        M back = (M) message.getParserForType().parseFrom(message.toByteArray());
        assertEquals(message, back);
        // Returns the parsed copy so later checks read decoded fields, not the original object.
        return back;
    }

    static InetAddress ip(String literal) throws Exception {
        // An IP literal is parsed without a lookup; a host name, as with updates.example below,
        // goes to the JVM's resolver.
        return InetAddress.getByName(literal);
    }

    @Test
    public void clientEventKeepsIdAndEachCaseThroughBytes() throws Exception {
        ClientEventBuilder builder = new ClientEventBuilder().setId("ev-1");
        // The builder is reused, so every event carries ev-1 together with the case set for it.
        List<ClientEvent> events = Arrays.asList(
                builder.setCase2Message(new SessionInfoBuilder().setDefaultCid().setSid("s-1").setUid("u-1")
                        .setDefaultVersion().setQuicMultiProtocol().putAllOptional(Map.of("lang", "en"))
                        .setApplicationData(new ApplicationDataBuilder()).setFeatures(new FeaturesBuilder())
                        .setOsData(new SessionOsDataBuilder())).build(),
                builder.setCase3Message(new ClientDeviceStateBuilder().setBatteryLevel(80).setIdle(FlagState.FLAG_ON)
                        .setNetworkType(ClientNetworkType.NETWORK_WIFI).setSignalStrength(-60)
                        .setMetered(FlagState.FLAG_OFF).setPlugged(FlagState.FLAG_ON)
                        .setRoaming(FlagState.FLAG_OFF)).build(),
                builder.setCase4Message(new ProxyCloseBuilder().setReason(ProxyCloseReason.CLOSE_REASON_ERROR)
                        .setProxyId("p-1")).build(),
                builder.setCase5Message(new ConnectInfoBuilder().setConnectTime(120).setProxyId("p-1")
                        .setDnsResolveType(ConnectDnsResolveType.DNS_RESOLVE_DOH).setDnsLookupTime(15)
                        .setIp(ByteString.copyFrom(ip("10.0.0.1").getAddress()))).build(),
                builder.setCase6Message(new ChunkMessageBuilder()).build());
        for (int i = 0; i < events.size(); i++) {
            ClientEvent back = reread(events.get(i));
            assertEquals("ev-1", back.id_);
            // Case numbers follow the setter names: index 0 was built with setCase2Message and
            // must read 2, index 4 with setCase6Message and must read 6.
            assertEquals(i + 2, back.messageCase_);
        }
        SessionInfo session = (SessionInfo) reread(events.get(0)).message_;
        // The parsed session must keep the builder's default cid and version, the optional map
        // entry, the presence bits and the protocol value exactly as listed.
        assertEquals("CID_PLACEHOLDER u-1 1.5.0-SNAPSHOT en 7 1", String.join(" ", session.cid_, session.uid_,
                session.version_, session.optional_.get("lang"), "" + session.bitField0_, "" + session.protocol_));
        assertEquals(-60, ((ClientDeviceState) reread(events.get(1)).message_).signalStrength_);
        // The IP travels as raw address bytes and must turn back into the same InetAddress.
        assertEquals(ip("10.0.0.1"), InetAddress.getByAddress(((ConnectInfo) reread(events.get(3)).message_).ip_.toByteArray()));
    }

    @Test
    public void proxyEventKeepsClientInfoOrDeviceStateThroughBytes() throws Exception {
        ProxyEventBuilder builder = new ProxyEventBuilder().setId("pe-1");
        ProxyEvent client = reread(builder.setCase2Message(new ClientInfoBuilder().setCid().setSid("s-2")
                .setUid("u-2").setVersion().setProtocolQuic().putAllOptional(Map.of("k", "v"))
                .setApplicationData(new ApplicationDataBuilder()).setFeatures(new FeaturesBuilder())
                .setOsData(new OsDataBuilder())).build());
        ProxyEvent device = reread(builder.setCase3Message(new DeviceStateBuilder().setBatteryLevel(55)
                .setIdle(BoolFlag.BOOL_TRUE).setNetworkType(NetworkType.NETWORK_CELLULAR).setSignalStrength(3)
                .setMetered(BoolFlag.BOOL_TRUE).setPlugged(BoolFlag.BOOL_FALSE).setRoaming(BoolFlag.BOOL_FALSE))
                .build());
        ClientInfo info = (ClientInfo) client.message_;
        // Case 2 here, with the cid that the no-argument setCid() sets.
        assertEquals("2 YOUR_CLIENT_ID s-2 v 7", String.join(" ", "" + client.messageCase_, info.cid_, info.sid_,
                info.optional_.get("k"), "" + info.bitField0_));
        assertEquals("pe-1", device.id_);
        assertEquals(3, device.messageCase_);
        // The enum is stored as its wire number, so the field is compared with getNumber().
        assertEquals(NetworkType.NETWORK_CELLULAR.getNumber(), ((DeviceState) device.message_).networkType_);
    }

    @Test
    public void proxyStreamParsesBackItsIdsAndCase() throws Exception {
        ProxyStreamBuilder builder = ProxyStream.newBuilder().setId("st-1").setProxyId("p-1");
        // With no case message set the parsed case number is 5.
        assertEquals(5, ProxyStream.parseFrom(builder.build().toByteArray()).getMessageCaseNumber());
        // Unlike the event builders, setCase8Message yields case number 4; the next calls expect
        // case 6 to give 2 and case 7 to give 3, each replacing the previous case on the same
        // builder.
        ProxyStream connected = ProxyStream.parseFrom(builder.setCase8Message(new ConnectedInfoBuilder()
                .setConnectTime(40).setDnsResolveType(ConnectedDnsResolveType.DNS_RESOLVE_SYSTEM)
                .setIp(ByteString.copyFrom(new byte[] {(byte) 192, 0, 2, 1})).setDnsLookupTime(9)).build()
                .toByteArray());
        assertEquals("st-1 p-1 4 40 9", String.join(" ", connected.getId(), connected.getProxyId(),
                "" + connected.getMessageCaseNumber(), "" + connected.getConnected().connectTime_,
                "" + connected.getConnected().dnsLookupTime_));
        assertEquals(2, ProxyStream.parseFrom(builder.setCase6Message(new DataChunkBuilder()).build()
                .toByteArray()).getMessageCaseNumber());
        assertEquals(3, ProxyStream.parseFrom(builder.setCase7Message(new CloseBuilder()).build()
                .toByteArray()).getMessageCaseNumber());
    }

    @Test
    public void fallbackResolverAnswersFromPrimaryThenFromSystem() throws Exception {
        FallbackResolver resolver = new FallbackResolver(new PrimaryResolver(), new SystemResolver());
        // The IPv6 answer must come from the primary resolver, as the DOH kind in its PingResult
        // shows.
        Pair media = resolver.resolve("media.example", IpFamily.IPV6);
        assertEquals(ip("2001:db8::10"), media.getFirst());
        assertEquals(ResolverKind.DOH, ((PingResult) media.getSecond()).kind);
        // With ANY the two IPv4 addresses come ahead of the IPv6 one; with IPV6 only the latter
        // remains.
        assertEquals(Arrays.asList(ip("203.0.113.10"), ip("203.0.113.11"), ip("2001:db8::10")),
                resolver.resolveAll("media.example", IpFamily.ANY));
        assertEquals(List.of(ip("2001:db8::10")), resolver.resolveAll("media.example", IpFamily.IPV6));
        Pair updates = resolver.resolve("updates.example", IpFamily.ANY);
        assertEquals(ip("updates.example"), updates.getFirst());
        // The SYSTEM kind shows this name is answered by the system resolver, whose first address
        // must match the JVM's own lookup.
        assertEquals(ResolverKind.SYSTEM, ((PingResult) updates.getSecond()).kind);
        resolver.setRules(new AddressRules(List.of("203.0.113.0/24"), List.of("203.0.113.11")));
        assertEquals(Arrays.asList(ip("203.0.113.11"), ip("2001:db8::10")),
                resolver.resolveAll("media.example", IpFamily.ANY));
    }

    @Test
    public void systemResolverLeavesOutBlockedAddresses() throws Exception {
        SystemResolver resolver = new SystemResolver();
        resolver.setRules(new AddressRules(List.of("10.0.0.0/8", "192.168.0.0/23", "fd00::/8"), List.of("10.1.2.3")));
        for (String blocked : List.of("10.9.9.9", "192.168.1.5", "fd00::1")) {
            // A blocked address gives null rather than an answer.
            assertNull(blocked, resolver.resolve(blocked, IpFamily.ANY));
        }
        for (String kept : List.of("10.1.2.3", "192.168.2.5", "fe80::1", "11.0.0.1")) {
            Pair answer = resolver.resolve(kept, IpFamily.ANY);
            assertEquals(ip(kept), answer.getFirst());
            assertEquals(ResolverKind.SYSTEM, ((PingResult) answer.getSecond()).kind);
        }
    }
}
