/*
 * Static helpers that read app assets or local files into strings or byte arrays, and write
 * strings back to files, with optional Base64 conversion. Failures are logged through MSDKLog
 * instead of thrown: string readers return an empty string, the byte reader returns null, and
 * writers return false. The one-argument readFile and two-argument writeFile both default to
 * Base64 mode, so bytes decoded by writeFile(name, data) are re-encoded by readFile(name). No
 * state is shared between calls.
 */
package com.syrotro.gcloud.msdk.pixui.core.common;

import android.content.Context;
import android.util.Base64;

import com.syrotro.gcloud.msdk.pixui.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MSDKFile {

    /**
     * 读assets目录下的文件,默认字符串读取
     */
    public static String readAsset(Context context, String filePath) {
        // A null context or a null or empty path returns "" before any asset is opened.
        if (context == null) {
            return "";
        }
        if (filePath == null || filePath.isEmpty()) {
            return "";
        }
        InputStream is = null;
        byte[] buffer = null;
        try {
            is = context.getAssets().open(filePath);
            buffer = new byte[is.available()];
            int len = is.read(buffer);
            if (len == -1) {
                MSDKLog.e("", "read file error");
            }
        } catch (Exception e) {
            MSDKLog.e("", "read file with error: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKLog.e("", "read file with close error: " + e.getMessage());
                }
            }
        }

        // Bytes are decoded with the platform default charset.
        return buffer != null ? new String(buffer) : "";
    }

    /**
     * 读assets目录下的文件,返回byte数组
     */
    public static byte[] readAssetsWithReturnByte(String path) {
        FileUtils fileUtils = new FileUtils();
        return fileUtils.readFileFromAssets(path);
    }

    public static String readFile(String fileName) {
        // Defaults to Base64 output, not raw text.
        return readFile(fileName, true);
    }

    /**
     * 读文件,以byte数组形式返回结果
     */
    public static byte[] readFileWithReturnByte(String filePath) {
        // Returns null for an empty path or a path that is not an existing regular file, and also
        // when opening or sizing the stream throws.
        if (filePath != null && !filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                FileInputStream fileIn = null;
                byte[] buffer = null;
                try {
                    fileIn = new FileInputStream(file);
                    buffer = new byte[fileIn.available()];
                    int len = fileIn.read(buffer);
                    if (len == -1) {
                        MSDKLog.e("", "read from file error");
                    }
                } catch (Exception e) {
                    MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
                } finally {
                    try {
                        if (fileIn != null) {
                            fileIn.close();
                        }
                    } catch (Exception e) {
                        MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
                    }
                }
                return buffer;
            } else {
                MSDKLog.e("", "readFileWithReturnByte error: file is not exist, return null");
                return null;
            }
        } else {
            MSDKLog.e("", "readFileWithReturnByte error: file path is empty, return null");
            return null;
        }
    }

    public static boolean writeFile(String fileName, String data) {
        // Defaults to treating data as Base64 that must be decoded before writing.
        return writeFile(fileName, data, true);
    }

    /**
     * 读文件转base64字符串
     */
    public static String readFile(String fileName, boolean isBase64) {
        String result = "";
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            File file = new File(fileName);
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            // Reads in 4 KB chunks until read returns -1 or 0; a 10,000-byte file is read as 4096,
            // 4096 and 1808 bytes.
            byte[] buffer = new byte[1024 * 4];
            int count = 0;
            while ((count = fis.read(buffer)) > 0) {
                baos.write(buffer, 0, count);
            }
            if (isBase64) {
                // DEFAULT wraps output at 76 characters, so 100 bytes become 136 Base64 characters
                // split as 76 and 60, each followed by a newline.
                result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } else {
                // Decodes with the platform default charset.
                result = baos.toString();
            }
        } catch (Exception e) {
            MSDKLog.e("", "read file with error: " + e.getMessage());
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                MSDKLog.e("", "read file with close error: " + e.getMessage());
            }
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                MSDKLog.e("", "read file with close error: " + e.getMessage());
            }
        }
        // Stays "" when any step failed, including a missing file.
        return result;
    }

    /**
     * 把base64字符串写成文件
     */
    public static boolean writeFile(String fileName, String data, boolean isBase64) {
        File file = new File(fileName);
        FileOutputStream out = null;
        try {
            // Opening the stream creates the file or truncates an existing one before the data is
            // decoded.
            out = new FileOutputStream(file);
            // Flag 0 is Base64.DEFAULT; malformed Base64 or null data throws here, is caught, and
            // returns false, leaving the file empty.
            byte[] buffer =  isBase64 ? Base64.decode(data, 0) : data.getBytes();
            out.write(buffer);
            // The finally block still flushes and closes after this return; a close error is only
            // logged and does not change the true result.
            return true;
        } catch (Exception e) {
            MSDKLog.e("", "write file with error: " + e.getMessage());
            return false;
        } finally {
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                MSDKLog.e("", "write file finally error : " + e.getMessage());
            }
        }
    }

}
