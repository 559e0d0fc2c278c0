/*
 * Fetches a domain's addresses over HTTP from the first entry of its URL configs, for IPv4 or IPv6
 * as fixed at construction. resolve builds the query URL through ConfigManager and then loops.
 * Each attempt opens a connection, through a NetworkSelector's Network for network types 0 to 4 or
 * directly otherwise, reads one line, decrypts it with the config's token through StringCipher and
 * parses it with DnsResultParser. The loop stops once the decrypted text is non-empty,
 * retryCountMax attempts are used, or timeoutMs has elapsed. attemptCount is only ever
 * incremented, so successive resolve calls on one instance share the same attempt limit.
 */
package com.tencent.gcloud.httpdns;

import android.content.Context;
import android.net.Network;
import android.text.TextUtils;

import com.tencent.gcloud.httpdns.base.log.DnsLog;
import com.tencent.gcloud.httpdns.core.config.ConfigManager;
import com.tencent.gcloud.httpdns.core.config.DefaultHttpUrlConfigs;
import com.tencent.gcloud.httpdns.core.config.HttpUrlConfigs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * 基于Http协议解析域名
 */
public class HttpDnsResolver implements DnsResolver<HttpDnsResponse> {
    private final boolean resolveInet6;
    private final int retryCountMax;
    /**
     * Counts attempts across every resolve call on this instance; read back through
     * getAttemptCount.
     */
    private int attemptCount = 0;

    private final int networkType;
    private final Context context;

    private int timeoutMs;
    private HttpUrlConfigs urlConfigs;

    // retryCountMax-最大重试次数
    public HttpDnsResolver(Context context, int networkType, int retryCountMax, int timeoutMs, boolean resolveInet6, HttpUrlConfigs httpUrlConfigs) {
        this.context = context;
        this.networkType = networkType;
        this.retryCountMax = retryCountMax;
        this.timeoutMs = timeoutMs;
        this.resolveInet6 = resolveInet6;
        this.urlConfigs = httpUrlConfigs;
        // Null or empty configs fall back to DefaultHttpUrlConfigs, and resolve only reads the
        // first entry.
        if (null == this.urlConfigs || this.urlConfigs.mConfigs.isEmpty()) {
            this.urlConfigs = DefaultHttpUrlConfigs.getConfigs();
        }
    }

    public String ipVersionTag() {
        return this.resolveInet6 ? "v6" : "v4";
    }

    @Override
    public String toString() {
        return "HttpDnsImpl{" + "mResolve4Inet6=" + resolveInet6 + ", mRetryCountMax=" + retryCountMax + '}';
    }

    @Override
    public int getAttemptCount() {
        return attemptCount;
    }

    @Override
    public HttpDnsResponse resolve(final String domain) {
        HttpDnsResponse ret = HttpDnsResponse.empty();
        if (TextUtils.isEmpty(domain)) {
            return ret;
        }

        // A limit of zero or less skips the network entirely and returns the shared empty
        // response.
        if (this.retryCountMax <= 0) {
            DnsLog.d("HttpDns[%s](domain:%s) skip then return, for retryCount:%d, timeout:%d", ipVersionTag(),
                domain, this.retryCountMax, this.timeoutMs);
            return ret;
        } else {
            DnsLog.d("HttpDns[%s](domain:%s) start, retryCount:%d, timeout:%d", ipVersionTag(), domain,
                this.retryCountMax, this.timeoutMs);
        }

        BufferedReader bufferReader = null;
        try {
            HttpUrlConfig config = this.urlConfigs.mConfigs.get(0);
            String stringKey = config.token;
            final String url = resolveInet6 ? ConfigManager.getHttpDnsInet6Url(config, domain) : ConfigManager.getHttpDnsUrl(config, domain);
            String content = "";
            DnsLog.d("HttpDns[%s](domain:%s), config:%s, url:%s", ipVersionTag(), domain, config.toJson(false), url);

            long startTime = System.currentTimeMillis();
            // Time left out of timeoutMs, which is nearly all of it here; it becomes the connect
            // and read timeout of each attempt. With timeoutMs 2000 and a first attempt taking
            // 1500 ms, the second attempt gets 500 ms, and no further attempt starts once the
            // value reaches 0.
            int leftTime = this.timeoutMs - (int)(System.currentTimeMillis() - startTime);
            while (TextUtils.isEmpty(content) && this.attemptCount < this.retryCountMax && leftTime > 0) {
                this.attemptCount++;

                URLConnection conn = null;
                // Types 0 to 4 must go through the selected Network; if no selector or Network is
                // available, conn stays null and the attempt still counts without sending a
                // request.
                if (this.networkType > -1 && this.networkType < 5) {
                    NetworkSelector selector = NetworkSelectorFactory.getSelector(this.context, this.networkType);
                    if (null != selector) {
                        Network network = selector.getNetwork();
                        if (null != network) {
                            conn = network.openConnection(new URL(url));
                        }
                    }
                } else {
                    conn = new URL(url).openConnection();
                }
                if (null != conn) {
                    // no-store: 不要把请求和响应的任何部分存储在缓存中
                    conn.setRequestProperty("Cache-Control", "no-store");
                    conn.setConnectTimeout(leftTime);
                    conn.setReadTimeout(leftTime);
                    // The previous attempt's reader is closed before it is replaced.
                    if (null != bufferReader) {
                        bufferReader.close();
                    }
                    bufferReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    // attemptCount was just incremented, so this 50 ms pause happens on every
                    // attempt before the line is read.
                    if (this.attemptCount > 0) {
                        Thread.sleep(50);
                    }
                    // Only the first line of the body is used; a body with no line is treated as
                    // empty text.
                    String raw = bufferReader.readLine();
                    if (raw == null) {
                        raw = "";
                    }

                    // A non-empty decrypted result ends the loop even when parsing yields an
                    // invalid response, and that response is what gets returned.
                    content = StringCipher.decrypt(raw, stringKey);
                    HttpDnsResponse httpDnsResult = DnsResultParser.parseHttpDnsResponse(content, ConfigManager.isIsCooperator(config.id));
                    ret = httpDnsResult;
                    DnsLog.i("HttpDns[%s](domain:%s), retry:%d/%d, leftTime:%d, rawLen:%d, raw:%s, decContent:%s",
                        ipVersionTag(),
                        domain, this.attemptCount, this.retryCountMax, leftTime, raw.length(), raw, content);
                }

                leftTime = this.timeoutMs - (int)(System.currentTimeMillis() - startTime);
            }
        } catch (Exception e) {
            // Any failure, even on a later attempt, discards a result parsed earlier and returns
            // the empty response.
            DnsLog.e(e, "HttpDns[%s](domain:%s) exception",
                ipVersionTag(), domain);
            ret = HttpDnsResponse.empty();
        } finally {
            if (null != bufferReader) {
                try {
                    bufferReader.close();
                    bufferReader = null;
                } catch (IOException ignore) {
                }
            }
        }

        return ret;
    }
}
