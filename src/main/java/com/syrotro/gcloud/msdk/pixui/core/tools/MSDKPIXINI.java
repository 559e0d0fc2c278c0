package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pixui.core.MSDKPlatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

/**
 * Reads flat key=value settings from assets/MSDKConfig.ini. Every lookup reopens and rescans the
 * file, and nothing is cached between calls.
 */
public class MSDKPIXINI {
    private static final String INI_VAL_DISABLE = "0";
    private static final String INI_VAL_ENABLE = "1";
    private static final String INI_KEY_MSDK_PIX_FAAS_HOST = "MSDK_PIX_FAAS_HOST";
    private static final String INI_KEY_MSDK_PIX_FAAS_UPDATE = "MSDK_PIX_FAAS_UPDATE";

    private static final String INI_KEY_MSDK_DEBUG = "MSDK_DEBUG";
    private static final String INI_KEY_MSDK_GAME_ID = "MSDK_GAME_ID";
    private static final String INI_KEY_MSDK_GCLOUD_LOG_ENABLE = "MSDK_GCLOUD_LOG_ENABLE";
    private static final String INI_KEY_MSDK_DISABLE_LOG = "MSDK_DISABLE_LOG";
    private static final String INI_FILE = "MSDKConfig.ini";//your ini filePath :assets/MSDKConfig.ini.
    private static final String INI_KEY_MSDK_DEBUG_CHANNEL = "MSDK_DEBUG_CHANNEL";


    private static final String INI_VAL_MSDK_GAME_ID_DEFAULT = "12";

    //Get the value of a key from ini file, or defaultVal if it is missing or empty.
    public static String getValue(String key, String defaultVal) {
        // With no current activity the file is opened through the game's Application, which
        // initialize sets before it reads the settings; with neither, every getter falls back to
        // its default.
        Context context = MSDKPlatform.getActivityCur();
        if (context == null) {
            context = MSDKPlatform.getApp();
        }
        if (context == null) {
            return defaultVal;
        }

        String value = "";
        BufferedReader reader = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(INI_FILE);
            reader = new BufferedReader(new InputStreamReader(in));
            value = parseLine(reader, key);
        } catch (Exception e) {
            MSDKLog.e("", "read INI file error : " + e.getMessage());
        } finally {
            // Use finally statement to ensure closing the streams.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    MSDKLog.e("", "read INI file error : " + e.getMessage());
                }
            }
        }

        // A missing file, a missing key or a bare "KEY=" all end up here and yield defaultVal.
        if (value.length() == 0) {
            return defaultVal;
        }
        return value;
    }

    public static boolean getDebugConfig(String channelName, boolean defaultVal) {
        String val = getValue(INI_KEY_MSDK_DEBUG_CHANNEL, "");
        if (TextUtils.isEmpty(val)) {
            return defaultVal;
        }
        // Needs both MSDK_DEBUG=1 and channelName as a substring of the list, e.g. "WeChat,QQ"
        // matches "QQ". An empty channel list returns defaultVal without checking MSDK_DEBUG.
        return isDebug() && val.contains(channelName);
    }

    /**
     * Determine whether to turn off log output.
     *
     * @return true if off .
     */
    public static boolean isClose() {
        String val = getValue(INI_KEY_MSDK_DISABLE_LOG, INI_VAL_DISABLE);
        if (INI_VAL_ENABLE.equalsIgnoreCase(val)) {
            return true;
        }
        return false;
    }

    /**
     * Determine whether it is a debugging environment.
     *
     * @return true if it turned out to be a debugging environment.
     */
    public static boolean isDebug() {
        String val = getValue(INI_KEY_MSDK_DEBUG, INI_VAL_DISABLE);
        if (INI_VAL_ENABLE.equalsIgnoreCase(val)) {
            return true;
        }
        return false;
    }

    /**
     * Determine whether to use Xlog.
     *
     * @return true if using it.
     */
    public static boolean isUseXLog() {
        String val = getValue(INI_KEY_MSDK_GCLOUD_LOG_ENABLE, INI_VAL_DISABLE);
        if (INI_VAL_ENABLE.equalsIgnoreCase(val)) {
            return true;
        }
        return false;
    }

    public static int getGameID() {
        String val = getValue(INI_KEY_MSDK_GAME_ID, INI_VAL_MSDK_GAME_ID_DEFAULT);
        // Throws NumberFormatException if the configured value is not an integer. "12" is used
        // only when the key is absent or empty.
        return Integer.parseInt(val);
    }

    /**
     * Determine whether using faas Update
     *
     * @return true if using it
     */
    public static boolean isPixFaasUpdate() {
        // On by default. Any value other than exactly "1", such as "0" or "true", turns it off.
        String val = getValue(INI_KEY_MSDK_PIX_FAAS_UPDATE, INI_VAL_ENABLE);
        if (INI_VAL_ENABLE.equals(val)) {
            return true;
        }
        return false;
    }

    /**
     * Get Faas host set by INI
     *
     * @return host if set succeed
     */
    public static String getFaasHost() {
        // Empty string when the key is unset.
        return getValue(INI_KEY_MSDK_PIX_FAAS_HOST, "");
    }

    /**
     * Returns the value of the first line whose key matches, so later duplicates are ignored. '#'
     * starts a comment anywhere on a line, so a value cannot contain '#'. The split is at the
     * first '=': "A = b=c # x" gives key "A" and value "b=c". Lines without '=' are skipped.
     */
    private static String parseLine(BufferedReader reader, String key) throws IOException {
        String line = null;
        String val = "";
        while ((line = reader.readLine()) != null) {
            int pos = line.indexOf('#');
            if (pos >= 0) {
                line = line.substring(0, pos);
            }
            line = line.trim();
            if (line.matches(".*=.*") && Objects.equals(key, line.substring(0, line.indexOf('=')).trim())) {
                return line.substring(line.indexOf('=') + 1).trim();
            }
        }
        return val;
    }
}
