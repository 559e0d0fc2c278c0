/*
 * Checks the account models' parsers against good and bad server replies, the cache codec's time
 * arithmetic, and the shape of two outgoing objects. The parsers return null for malformed or
 * incomplete input, except ContentResponse, which throws IOException for a broken inner document.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;
import android.util.JsonWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import app.callback.ThirdPartyAuthInfo;
import core.data.cache.model.CacheEntry;

@RunWith(RobolectricTestRunner.class)
public class AccountParsingTest {

    @Test
    public void accessTokenAndVipInfoParseGoodAndRejectBadReplies() {
        AccessToken token = AccessToken.parse("{\"access_token\":\"t1\",\"expires_in\":3600}");
        assertEquals("t1", token.accessToken);
        assertEquals(3600, token.expiresIn);
        // A missing expires_in is read as 0, while an empty access_token makes the whole token
        // null.
        assertEquals(0, AccessToken.parse("{\"access_token\":\"t2\"}").expiresIn);
        assertNull(AccessToken.parse("{\"access_token\":\"\"}"));
        assertNull(AccessToken.parse("not json"));

        VipInfo vip = VipInfo.parse("{\"shortId\":\"s1\",\"status\":2,\"expiredTime\":\"2027-01-01\"}");
        assertEquals("s1", vip.shortId);
        assertEquals(2, vip.status);
        // expiredTime does not fill vvipExpiredTime, which stays the empty string.
        assertEquals("", vip.vvipExpiredTime);
        // A reply with only shortId, one with a null shortId, and a JSON array are all refused.
        assertNull(VipInfo.parse("{\"shortId\":\"s1\"}"));
        assertNull(VipInfo.parse("{\"shortId\":null,\"expiredTime\":\"x\"}"));
        assertNull(VipInfo.parse("[]"));
    }

    @Test
    public void contentResponseReadsTheAccountInsideTheContentString() throws Exception {
        // content is a string holding a second JSON document; the parser reads account from it and
        // skips the other inner field, x.
        ContentResponse response = ContentResponse.parse(new JsonReader(new StringReader(
                "{\"code\":0,\"content\":\"{\\\"account\\\":\\\"a-42\\\",\\\"x\\\":[1]}\"}")));
        assertEquals("a-42", response.account.accountId);
        assertNull(ContentResponse.parse(new JsonReader(new StringReader("{\"code\":1}"))).account);
        try {
            // The inner text is unterminated, so parsing it must throw rather than give a null
            // account.
            ContentResponse.parse(new JsonReader(new StringReader("{\"content\":\"{account:1\"}")));
            throw new AssertionError("a broken inner document is refused");
        } catch (IOException expected) {
        }
    }

    @Test
    public void userConfigFlagsAndTheirChange() {
        // Each character is read by position: '0' clears firstFlag, '1' sets secondFlag, the third
        // character is kept as it is, and the fourth survives in raw.
        UserConfig config = UserConfig.parse("01x9");
        assertFalse(config.firstFlag);
        assertTrue(config.secondFlag);
        assertEquals('x', config.thirdChar);
        UserConfig changed = config.withSecondFlag(false);
        assertEquals("00x9", changed.raw);
        assertEquals(UserConfig.parse("00x9"), changed);
        // Strings that differ only in their second character are not equal, and a two-character
        // string is refused.
        assertNotEquals(UserConfig.parse("12x"), UserConfig.parse("11x"));
        assertNull(UserConfig.parse("01"));

        UserConfigCache cache = new UserConfigCache();
        cache.put("k", config);
        assertEquals(config, cache.get("k"));
        cache.put("k", null);
        assertNull(cache.get("k"));
    }

    @Test
    public void cacheRecordRoundTripLosesTheRecordsAge() throws Exception {
        byte[] record = JsonCodec.encode(new CacheEntry("v", 60), 10_000L);
        // The stamps are in milliseconds: the 15,500 between them takes 16 of the 60 seconds,
        // leaving a TTL of 44.
        CacheEntry back = JsonCodec.decode(25_500L, record);
        assertEquals("v", back.value);
        assertEquals(44, back.ttlSeconds);
        // A record stamped at time 0 is refused, and so is text that is not JSON.
        assertNull(JsonCodec.decode(25_500L, JsonCodec.encode(new CacheEntry("v", 60), 0L)));
        assertNull(JsonCodec.decode(1L, "{broken".getBytes()));
    }

    @Test
    public void deviceReportWritesItsFields() {
        StringWriter out = new StringWriter();
        new DeviceReport("p1", 3).writeTo(new JsonWriter(out));
        // The fields appear in the order productId, num, phoneModel, and phoneModel comes from
        // Build.MODEL, not from the constructor.
        assertEquals("{\"productId\":\"p1\",\"num\":3,\"phoneModel\":\"" + android.os.Build.MODEL + "\"}", out.toString());
    }

    @Test
    public void thirdPartyAuthInfoKeepsEachValueInItsField() {
        ThirdPartyAuthInfo info = new ThirdPartyAuthInfo.Builder()
                .setAccessToken("access").setRefreshToken("refresh").setExpiresIn(7200).build("open-id");
        // The builder's values and build's openId argument each land in their own field; an empty
        // openId makes build return null.
        assertEquals("ThirdPartyAuthInfo{accessToken='access', refreshToken='refresh', openId='open-id', expiresIn=7200}", info.toString());
        assertNull(new ThirdPartyAuthInfo.Builder().build(""));
    }
}
