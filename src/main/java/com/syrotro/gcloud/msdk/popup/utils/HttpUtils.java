/*
 * Performs blocking HTTP GET and POST requests that return the status code and the whole body as a
 * string, and downloads a URL into a file. Failures inside a request are caught and logged rather
 * than thrown. The request methods report them as a Response whose status is
 * HTTP_STATE_CODE_IO_ERROR and whose content is the exception text, while the download methods
 * return false. Each call opens its own HttpURLConnection with 15-second connect and read
 * timeouts, then closes its streams and disconnects in a finally block, so calls share no state.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Values placed in Response.status in place of an HTTP code; HTTP_STATE_CODE_IO_ERROR marks a
     * request that threw before a result could be built.
     */
    public final static int HTTP_STATE_CODE_SUCC = 0;
    public final static int HTTP_STATE_CODE_IO_ERROR = -1;

    /**
     * Reads the whole body into memory before returning. HttpURLConnection.getInputStream throws
     * for status 400 and above, so such replies reach the catch block and come back with status -1
     * and the exception text, not the server's code and body.
     */
    public static Response doGet(Uri url) {
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("GET");
            is = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int len;
            baos = new ByteArrayOutputStream();
            // read returns -1 at end of stream, which ends the loop; each pass appends only the
            // len bytes actually read into the 4096-byte buffer.
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            // The body bytes become a String in the platform default charset.
            return new Response(connection.getResponseCode(), baos.toString());
        } catch (Exception e) {
            MSDKPopupLog.e("doGet failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                // Runs on success and failure alike; is and baos are still null if opening the
                // connection or the stream threw. An IOException from closing is only logged, so
                // it does not replace the Response chosen in try or catch.
                CloseableUtils.closeIO(is, baos);
            }catch (IOException e){
                MSDKPopupLog.e("doGet, closeIO failed: " + e.toString());
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                }catch (Exception e){
                    MSDKPopupLog.e("doGet, disconnect failed: " + e.toString());
                }
            }
        }
    }

    /**
     * Sends data as a UTF-8 JSON request body and returns the reply as doGet does, including
     * status -1 for thrown errors and for replies of status 400 and above. A null data makes
     * bw.write throw, which also ends in the catch block.
     */
    public static Response doPost(Uri url, String data) {
        HttpURLConnection connection = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type",
                    "application/json;charset=utf-8");
            connection.connect();
            // 写入请求参数
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            bw.write(data);
            // Closing the writer flushes the buffered body and closes the connection's output
            // stream, so the full request is sent before getInputStream reads the reply. A failure
            // here is logged and the method still tries to read the reply.
            try {
                CloseableUtils.closeIO(bw);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, close writer failed: " + e.toString());
            }
            is = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int len;
            baos = new ByteArrayOutputStream();
            while ((len = is.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            String resultStr = baos.toString();
            return new Response(connection.getResponseCode(), resultStr);
        } catch (Exception e) {
            MSDKPopupLog.e("doPost failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(is, baos);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, closeIO failed: " + e.toString());
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                }catch (Exception e){
                    MSDKPopupLog.e("doPost, disconnect failed: " + e.toString());
                }
            }
        }
    }

    public static boolean downloadFile(Uri downloadUri, String outFileName) {
        return downloadFile(downloadUri, new File(outFileName));
    }

    /**
     * The path is split only through File. A bare name such as "a.txt" has no parent, so outDir is
     * null and the three-argument overload returns false.
     */
    public static boolean downloadFile(Uri downloadUri, File outFile) {
        return downloadFile(downloadUri, outFile.getParent(), outFile.getName());
    }

    /**
     *
     * @param downloadUri download file uri
     * @param outDir outdir string
     * @param fileName only file name
     * @return bool
     */
    public static boolean downloadFile(Uri downloadUri, String outDir, String fileName) {
        // Rejects a null uri and a null or empty outDir or fileName before touching the network,
        // then creates outDir with any missing parents; each failure is logged and gives false.
        if (downloadUri == null) {
            MSDKPopupLog.e("downloadFile failed: uri is null!");
            return false;
        }
        if (TextUtils.isEmpty(outDir)) {
            MSDKPopupLog.e("downloadFile failed: outDir is empty!");
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            MSDKPopupLog.e("downloadFile failed: fileName is empty!");
            return false;
        }
        File file = new File(outDir);
        if (!file.exists()) {
            boolean b = file.mkdirs();
            if (!b) {
                MSDKPopupLog.e("downloadFile failed: can not mkdirs dir");
                return false;
            }
        }
        HttpURLConnection connection = null;
        InputStream is = null;
        FileOutputStream fos = null;
        File tmpFile = null;

        try {
            connection = (HttpURLConnection) new URL(downloadUri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            is = connection.getInputStream();
            // The body goes to a temporary name in the same directory, fileName prefixed with the
            // current time in milliseconds, so a failed or partial download never sits under the
            // final name.
            tmpFile = new File(outDir, System.currentTimeMillis() + fileName);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }
            fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            MSDKPopupLog.e("downloadFile failed: " + e.toString());
            // A partial temporary file is removed before returning false; the finally block below
            // still closes the streams and disconnects.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            return false;
        } finally {
            try {
                CloseableUtils.closeIO(is, fos);
            } catch (IOException e) {
                MSDKPopupLog.e("closeIO failed: " + e.toString());
            }
            if (connection != null) {
                try {
                    connection.disconnect();
                }catch (Exception e){
                    MSDKPopupLog.e("disconnect failed: " + e.toString());
                }
            }
        }
        // tmpFile is non-null here because every path that leaves it null has already returned
        // inside try or catch.
        if (!tmpFile.exists()) {
            return false;
        }
        File outFile = new File(outDir, fileName);
        // The rename moves the finished download to outDir/fileName. The following delete only has
        // an effect when the rename failed, removing the leftover temporary file. The rename
        // result is what the caller gets.
        boolean renamed = tmpFile.renameTo(outFile);
        tmpFile.delete();
        return renamed;
    }


    /**
     * Result of doGet and doPost: status is the HTTP response code, or
     * HttpUtils.HTTP_STATE_CODE_IO_ERROR when the request threw, in which case content holds the
     * exception text instead of a body.
     */
    public static class Response {
        public final static int HTTP_OK = 200;
        public int status;
        public String content;

        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }
}
