/*
 * Tests the Java side of the HTTP DNS code. It checks HttpDnsCache expiry at three quarters of the
 * TTL, address-family filtering in HttpDnsResponse and LocalDnsResponse, and LogRegistry sending
 * each line to every node. It also covers the HttpUrlConfig JSON round trip, and the StringCipher,
 * SafeJni and ValueRangeUtils calls.
 */
package com.tencent.gcloud.httpdns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tencent.gcloud.httpdns.base.log.DnsLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest {

    @Test
    public void cacheExpiresAtThreeQuartersOfTheTtlAndKeepsANewerEntry() throws Exception {
        HttpDnsResponse v4 = new HttpDnsResponse(new String[]{"1.2.3.4"}, 2, "5.6.7.8");
        HttpDnsResponse v6 = new HttpDnsResponse(new String[]{"2001:db8::1"}, 2, null);
        // The same host and scheme keep IPv4 and IPv6 answers in separate slots, so neither put
        // replaces the other. An empty host is rejected.
        assertTrue(HttpDnsCache.put("a.test", "http", v4));
        assertTrue(HttpDnsCache.put("a.test", "http", v6));
        assertFalse(HttpDnsCache.put("", "http", v4));
        assertSame(v4, HttpDnsCache.getInet4("a.test", "http"));
        assertSame(v6, HttpDnsCache.getInet6("a.test", "http"));

        HttpDnsCache.put("b.test", "http", new HttpDnsResponse(new String[]{"9.9.9.9"}, 1, null));
        HttpDnsResponse newer = new HttpDnsResponse(new String[]{"9.9.9.8"}, 10, null);
        // The later put with a 10 s TTL replaces the 1 s entry for b.test.
        HttpDnsCache.put("b.test", "http", newer);

        // With a 2 s TTL, an entry expires at 0.75 × 2 = 1.5 s, so it is still there at 1.2 s and
        // gone at 1.8 s. newer's 10 s TTL lasts 7.5 s.
        Thread.sleep(1200);
        assertSame(v4, HttpDnsCache.getInet4("a.test", "http"));
        Thread.sleep(600);
        assertNull(HttpDnsCache.getInet4("a.test", "http"));
        assertNull(HttpDnsCache.getInet6("a.test", "http"));
        assertSame(newer, HttpDnsCache.getInet4("b.test", "http"));
    }

    @Test
    public void responseKeepsItsFamilyAndFallsBackToTheDefault() {
        // The first valid address sets the family, here IPv4. "::1" and "bad" are dropped. The
        // negative TTL is clamped to 0, and an empty client ip becomes "0".
        HttpDnsResponse mixed = new HttpDnsResponse(new String[]{"1.1.1.1", "::1", "2.2.2.2", "bad"}, -5, "");
        assertTrue(mixed.isInet4());
        assertEquals("1.1.1.1,2.2.2.2", mixed.getIpList());
        assertEquals(0, mixed.getTtl());
        assertEquals("0", mixed.getClientIp());

        HttpDnsResponse v6 = new HttpDnsResponse(new String[]{"fe80::1", "3.3.3.3", "::2"}, 60, "c");
        assertTrue(v6.isInet6());
        assertEquals("fe80::1,::2", v6.getIpList());

        HttpDnsResponse bad = new HttpDnsResponse(new String[]{"not-an-ip", "4.4.4.4"}, 60, null);
        assertFalse(HttpDnsResponse.isValid(bad));
        assertEquals("0", bad.getFirstIp());
        assertEquals("", bad.getIpList());
        assertFalse(HttpDnsResponse.isValid(HttpDnsResponse.empty()));
    }

    @Test
    public void localResponseGettersEachGiveTheirOwnAnswerInEitherOrder() {
        String[] ips = {"1.1.1.1", "fe80::1", "2.2.2.2", "::2"};
        // Two fresh instances call the getters in opposite orders. Each getter must give the same
        // answer whichever ran first.
        LocalDnsResponse firstThenList = new LocalDnsResponse(ips);
        assertEquals("1.1.1.1", firstThenList.getFirstIpv4());
        assertEquals("1.1.1.1,2.2.2.2", firstThenList.getIpv4List());
        assertEquals("fe80::1", firstThenList.getFirstIpv6());
        assertEquals("fe80::1,::2", firstThenList.getIpv6List());

        LocalDnsResponse listThenFirst = new LocalDnsResponse(ips);
        assertEquals("1.1.1.1,2.2.2.2", listThenFirst.getIpv4List());
        assertEquals("1.1.1.1", listThenFirst.getFirstIpv4());
        assertEquals("fe80::1,::2", listThenFirst.getIpv6List());
        assertEquals("fe80::1", listThenFirst.getFirstIpv6());

        // An empty LocalDnsResponse gives "0" for lists too, where HttpDnsResponse gives "".
        assertEquals("0", LocalDnsResponse.empty().getFirstIpv4());
        assertEquals("0", LocalDnsResponse.empty().getIpv6List());
    }

    @Test
    public void logLinesReachEachNode() {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        LogRegistry.addNode((level, tag, msg, tr) -> first.add(level + " " + msg));
        LogRegistry.addNode((level, tag, msg, tr) -> second.add(tag + " " + msg));
        // The format arguments are filled in before the nodes see the line. A debug line has level
        // 3, the value of android.util.Log.DEBUG, and carries DnsLog.TAG.
        DnsLog.d("Cache for %s.", "x_y");
        assertTrue(first.contains("3 Cache for x_y."));
        assertTrue(second.contains(DnsLog.TAG + " Cache for x_y."));
    }

    @Test
    public void urlConfigJsonRoundTrip() {
        // The "t" key fills the token field.
        HttpUrlConfig config = HttpUrlConfig.fromJson("{\"ip\":\"127.0.0.1\",\"id\":\"42\",\"t\":\"secret\"}");
        assertEquals("secret", config.token);
        // toJson(true) keeps the token and toJson(false) leaves it out, so the token parses back
        // as "".
        HttpUrlConfig again = HttpUrlConfig.fromJson(config.toJson(true));
        assertEquals("127.0.0.1", again.ip);
        assertEquals("42", again.id);
        assertEquals("secret", again.token);
        assertEquals("", HttpUrlConfig.fromJson(config.toJson(false)).token);
        // Input that cannot be parsed gives null rather than a config.
        assertNull(HttpUrlConfig.fromJson("not json"));
    }

    @Test
    public void cipherAndStackGoThroughTheNativeLibrary() {
        // A different key must not recover the text, and encrypting with an empty key gives "".
        String encrypted = StringCipher.encrypt("dns 解析 payload", "seed-key");
        assertNotEquals("", encrypted);
        assertEquals("dns 解析 payload", StringCipher.decrypt(encrypted, "seed-key"));
        assertNotEquals("dns 解析 payload", StringCipher.decrypt(encrypted, "other-key"));
        assertEquals("", StringCipher.encrypt("text", ""));

        SafeJni.setDnsKey("k1");
        assertEquals("k1", SafeJni.getDnsKey());

        // An in-range value maps to something in 1 to 3, and an out-of-range 99 maps to 0.
        int stack = ValueRangeUtils.normalizeStack(1);
        assertTrue(stack >= 1 && stack <= 3);
        assertEquals(0, ValueRangeUtils.normalizeStack(99));
        // Null ips give an empty array, not null.
        assertArrayEquals(new String[0], new LocalDnsResponse(null).getIps());
    }
}
