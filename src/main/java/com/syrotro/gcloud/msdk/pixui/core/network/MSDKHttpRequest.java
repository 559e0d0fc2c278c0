/*
 * Runs GET and POST requests over HttpURLConnection and wraps the outcome in MSDKHttpResponse as a
 * status code plus optional bytes. Both requests build each connection through
 * getHttpUrlConnection from a JSON header string and a JSON extra string. They follow redirects by
 * resolving Location against the current URL, and on 200 pass the body to writeResponse. That
 * method asks createExtraFile for a download target from the same extra string and either streams
 * the body into it, returning the path, or buffers it in memory. Bad arguments give -1, and thrown
 * exceptions give -2 with the message as data.
 */
package com.syrotro.gcloud.msdk.pixui.core.network;

import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class MSDKHttpRequest {

    /**
     * Redirects followed per call; once this many have been followed, get and post return -2 with
     * the text Too many redirects.
     */
    private static final int MAX_REDIRECTS = 20;
    private static final int HTTP_ERROR_CODE_EXCEPTION = -2;//程序异常错误
    private static final int HTTP_ERROR_CODE_PARAMS = -1;//参数错误
    private static final int HTTP_READ_BUFFER_DEFAULT = 3072;
    private static final String HTTP_METHOD_PUT = "PUT";
    private static final String HTTP_METHOD_POST = "POST";
    private static final String HTTP_METHOD_GET = "GET";
    private static final String HTTP_CONTENT_TYPE_DEFAULT = "text/plain";
    private static final String HTTP_KEY_CONNECT_TIMEOUT = "connectTimeout";
    private static final String HTTP_KEY_READ_TIMEOUT = "readTimeout";
    private static final String HTTP_KEY_USE_CACHE = "useCache";
    private static final int HTTP_TIMEOUT_DEFAULT = 15;
    /**
     * Returns a target file only when extra parses as JSON with isDownload true. Any other case,
     * including an empty or unparsable extra, a failed mkdirs, a rejected name or an undeletable
     * old file, yields null, and writeResponse then keeps the body in memory instead.
     */
    private static File createExtraFile(String extraData) {
        try {
            JSONObject extraJsonObj = new JSONObject(extraData);
            boolean isDownload = extraJsonObj.optBoolean("isDownload", false);
            if (isDownload) {
                String saveDir = extraJsonObj.optString("saveDir", "");
                String saveFileName = extraJsonObj.optString("saveFileName", "");

                File saveDirFile = new File(saveDir);
                if (!saveDirFile.exists()) {
                    boolean isMkdirSuccess = saveDirFile.mkdirs();
                    if (!isMkdirSuccess) {
                        return null;
                    }
                }

                File saveFile = new File(saveDirFile, saveFileName);
                // Rejects names that leave saveDir, such as ../x, and an empty saveFileName, since
                // either fails isInsideDir.
                if (!isInsideDir(saveDirFile, saveFile)) {
                    MSDKLog.e("", "Invalid save file name:" + saveFileName);
                    return null;
                }
                // An older file of the same name is removed first so the download starts from an
                // empty file; if removal fails, the body is not written to disk.
                if (saveFile.exists()) {
                    boolean isDeleteSuccess = saveFile.delete();
                    if (!isDeleteSuccess) {
                        return null;
                    }
                }

                return saveFile;
            }
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            return null;
        }
        return null;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // Canonical paths resolve .. and symbolic links; the trailing separator keeps /data/dl2/f
        // from matching dir /data/dl, and the length test rejects a file that is the directory
        // itself.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix) && filePath.length() > prefix.length();
    }

    public static MSDKHttpResponse get(String url, String header, String extra) {
        // A null or empty url returns -1 before any connection is opened; header and extra may be
        // null or empty.
        if (url == null || url.isEmpty()) {
            return makeResponseResult(HTTP_ERROR_CODE_PARAMS, null);
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        int redirectCount = 0;
        try {
            // Each pass opens a fresh connection; only 200 returns a body, and any other status
            // outside the redirect codes, such as 204 or 404, returns that code with null data.
            while (redirectCount < MAX_REDIRECTS) {
                urlConnection = getHttpUrlConnection(url, HTTP_METHOD_GET, header, extra);
                if (urlConnection == null) {
                    return makeResponseResult(HTTP_ERROR_CODE_PARAMS, null);
                }
                urlConnection.connect();

                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    return makeResponseResult(statusCode, writeResponse(inputStream, extra));
                } else if (statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        statusCode == HttpURLConnection.HTTP_SEE_OTHER ||
                        statusCode == 307  ||
                        statusCode == 308) {
                    // 处理重定向
                    String newUrl = urlConnection.getHeaderField("Location");
                    // Closed here because the next pass overwrites urlConnection and the finally
                    // block only closes the last one.
                    urlConnection.disconnect();
                    if (newUrl == null || newUrl.isEmpty()) {
                        return makeResponseResult(statusCode, null);
                    } else {
                        // Relative locations resolve against the current URL, so a request for
                        // /a/b answered with Location c goes next to /a/c.
                        url = new URL(new URL(url), newUrl).toString();
                        redirectCount++;
                        continue;
                    }
                } else {
                    return makeResponseResult(statusCode, null);
                }
            }
            return makeResponseResult(HTTP_ERROR_CODE_EXCEPTION, "Too many redirects".getBytes());
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            // A null exception message is sent as an empty byte array, so data is not null on this
            // path.
            return makeResponseResult(HTTP_ERROR_CODE_EXCEPTION, (e.getMessage() == null ? "" : e.getMessage()).getBytes());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns null only for a missing url or method, which callers turn into -1; malformed header
     * or extra JSON is logged and replaced by an empty object so the defaults apply.
     */
    private static HttpURLConnection getHttpUrlConnection(String url, String method, String header, String extra) throws Exception {
        if (url == null || url.isEmpty() || method == null || method.isEmpty()) {
            return null;
        }

        URL urlObjc = new URL(url);
        HttpURLConnection urlConnection = (HttpURLConnection) urlObjc.openConnection();
        JSONObject optionsJsonObj = new JSONObject();
        JSONObject headerJsonObj = new JSONObject();

        if (extra != null && !extra.isEmpty()) {
            try {
                optionsJsonObj = new JSONObject(extra);
            } catch (Exception e) {
                MSDKLog.w("", "Http request connect info invalid:" + e.getMessage());
            }
        }

        if (header != null && !header.isEmpty()) {
            try {
                headerJsonObj = new JSONObject(header);
            } catch (Exception e) {
                MSDKLog.w("", "Http request header info invalid:" + e.getMessage());
            }
        }

        // Timeouts in extra are in seconds, 15 by default, and are turned into milliseconds, so
        // connectTimeout 3 gives 3000 ms.
        urlConnection.setConnectTimeout(optionsJsonObj.optInt(HTTP_KEY_CONNECT_TIMEOUT, HTTP_TIMEOUT_DEFAULT) * 1000);
        urlConnection.setReadTimeout(optionsJsonObj.optInt(HTTP_KEY_READ_TIMEOUT, HTTP_TIMEOUT_DEFAULT) * 1000);
        // Caching is off unless extra sets useCache true; the same flag sets both the default for
        // new connections and this connection.
        urlConnection.setDefaultUseCaches(optionsJsonObj.optBoolean(HTTP_KEY_USE_CACHE, false));
        urlConnection.setUseCaches(optionsJsonObj.optBoolean(HTTP_KEY_USE_CACHE, false));
        urlConnection.setRequestMethod(method);
        if (method.equals(HTTP_METHOD_PUT)) {
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);

        } else if (method.equals(HTTP_METHOD_POST)) {
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", HTTP_CONTENT_TYPE_DEFAULT);

        } else {
            urlConnection.setRequestProperty("Content-Type", HTTP_CONTENT_TYPE_DEFAULT);
        }

        // Header entries are applied after the fixed Content-Type, so a Content-Type key in header
        // replaces text/plain; non-string values are set in their string form.
        Iterator<String> keys = headerJsonObj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            urlConnection.setRequestProperty(key, headerJsonObj.optString(key));
        }

        return urlConnection;
    }

    public static MSDKHttpResponse makeResponseResult(int statusCode, byte[] data) {
        return new MSDKHttpResponse(statusCode, data);
    }

    public static MSDKHttpResponse post(String url, byte[] data, String header, String extra) {
        if (url == null || url.isEmpty()) {
            return makeResponseResult(HTTP_ERROR_CODE_PARAMS, null);
        }
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        int redirectCount = 0;
        try {
            // Unlike get, each pass writes the request body again, so 301, 307 and 308 resend the
            // same data to the new URL.
            while (redirectCount < MAX_REDIRECTS) {
                urlConnection = getHttpUrlConnection(url, HTTP_METHOD_POST, header, extra);
                if (urlConnection == null) {
                    return makeResponseResult(HTTP_ERROR_CODE_PARAMS, null);
                }
                urlConnection.connect();

                // A null or empty data skips the write; a failure while writing is only logged,
                // and the status code is still read and returned.
                if (data != null && data.length > 0) {
                    DataOutputStream wr = null;
                    try {
                        wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.write(data);
                        wr.flush();
                    } catch (Exception e) {
                        MSDKLog.e("", e.getMessage());
                    } finally {
                        try {
                            if (wr != null) {
                                wr.close();
                            }
                        } catch (IOException e) {
                            MSDKLog.e("", e.getMessage());
                        }
                    }
                }

                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = urlConnection.getInputStream();
                    return makeResponseResult(statusCode, writeResponse(inputStream, extra));
                } else if (statusCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        statusCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        statusCode == HttpURLConnection.HTTP_SEE_OTHER ||
                        statusCode == 307 ||
                        statusCode == 308) {
                    // 处理重定向，302 和 303 改用 GET 请求新地址
                    String newUrl = urlConnection.getHeaderField("Location");
                    if (newUrl == null || newUrl.isEmpty()) {
                        return makeResponseResult(statusCode, null);
                    }
                    URL obj = new URL(url);
                    url = new URL(obj, newUrl).toString();
                    redirectCount++;
                    urlConnection.disconnect();
                    // The switch to get drops the body and hands back get's result directly; get
                    // keeps its own count of up to 20 further redirects.
                    if (statusCode == HttpURLConnection.HTTP_SEE_OTHER ||
                            statusCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        return get(url, header, extra);
                    }
                } else {
                    return makeResponseResult(statusCode, null);
                }
            }
            return makeResponseResult(HTTP_ERROR_CODE_EXCEPTION, "Too many redirects".getBytes());
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            return makeResponseResult(HTTP_ERROR_CODE_EXCEPTION, (e.getMessage() == null ? "" : e.getMessage()).getBytes());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Reads in 3072-byte chunks until end of stream; an empty body yields an empty array rather
     * than null.
     */
    private static byte[] writeBytesResponse(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[HTTP_READ_BUFFER_DEFAULT];
            int readLength = 0;
            while ((readLength = inputStream.read(buffer, 0, HTTP_READ_BUFFER_DEFAULT)) != -1) {
                byteArrayOutputStream.write(buffer, 0, readLength);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            // Handed on, so the request reports the failure and not a 200 without its body.
            throw e;
        }
    }

    /**
     * Writes the body into saveFile, truncating anything there, and rethrows open, read or write
     * errors so the caller returns -2; a failure to close is only logged. A null stream or file
     * gives null.
     */
    private static byte[] writeFileResponse(InputStream inputStream, File saveFile) throws IOException {
        if (inputStream != null && saveFile != null) {
            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(saveFile);
                byte[] buffer = new byte[HTTP_READ_BUFFER_DEFAULT];
                int readLength = 0;
                while ((readLength = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    fileOutputStream.write(buffer, 0, readLength);
                }
            } catch (Exception e) {
                MSDKLog.e("", e.getMessage());
                throw e;
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
            // For downloads the data is the absolute path, not the content. It is returned only
            // when the whole body was written.
            return saveFile.getAbsolutePath().getBytes();
        }
        return null;
    }

    /**
     * The download file is chosen anew for each 200 response, from the same extra string that
     * holds the timeouts and the useCache flag.
     */
    private static byte[] writeResponse(InputStream inputStream, String extra) throws IOException {
        File extraFile = createExtraFile(extra);
        if (extraFile != null) {
            return writeFileResponse(inputStream, extraFile);
        } else {
            return writeBytesResponse(inputStream);
        }
    }
}
