/*
 * Reads a response envelope in two passes: the outer object is scanned for a "content" member, and
 * that member's string value is parsed again as its own JSON object to pull out the "account" id.
 * Other members at both levels are skipped. Runtime failures from the reader are rethrown as
 * IOException, so callers deal with one exception type.
 */
package app.account;

import android.util.JsonReader;

import app.common.IoUtils;

import java.io.IOException;
import java.io.StringReader;

class ContentResponse {
    static class AccountInfo {
        final String accountId;

        private AccountInfo(String accountId) {
            this.accountId = accountId;
        }

        private static AccountInfo parse(JsonReader jr) throws IOException {
            String accountId = null;
            try {
                // The embedded document is parsed strictly while the envelope is lenient, so
                // malformed inner JSON fails here even when the outer text was accepted.
                jr.setLenient(false);
                jr.beginObject();
                while (jr.hasNext()) {
                    String name = jr.nextName().trim();
                    if ("account".equals(name)) {
                        accountId = jr.nextString();
                        continue;
                    }
                    jr.skipValue();
                }
                jr.endObject();
            }
            catch(RuntimeException e) {
                throw new IOException(e.getMessage());
            }
            // Without an "account" member the result is still an AccountInfo, holding a null id
            // rather than being null.
            return new AccountInfo(accountId);
        }

        static AccountInfo fromJson(String jsonText) throws IOException {
            JsonReader jr = new JsonReader(new StringReader(jsonText));
            try {
                return AccountInfo.parse(jr);
            }
            finally {
                IoUtils.closeQuietly(jr);
            }
        }
    }

    public final AccountInfo account;

    private ContentResponse(AccountInfo account) {
        this.account = account;
    }

    static ContentResponse parse(JsonReader jr) throws IOException {
        if(jr == null) {
            throw new NullPointerException();
        }
        AccountInfo info = null;
        try {
            jr.setLenient(true);
            jr.beginObject();
            while (jr.hasNext()) {
                String name = jr.nextName().trim();
                if ("content".equals(name)) {
                    // the "content" value is itself a JSON document held in a string
                    info = AccountInfo.fromJson(jr.nextString());
                }
                else {
                    jr.skipValue();
                }
            }
            jr.endObject();
        }
        catch(RuntimeException e) {
            throw new IOException(e.getMessage());
        }
        // info stays null when the envelope has no "content" member; a repeated "content" member
        // keeps the last one read.
        return new ContentResponse(info);
    }
}
