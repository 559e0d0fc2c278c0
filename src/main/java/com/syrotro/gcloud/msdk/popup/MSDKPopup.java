package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONObject;

import java.io.File;

/**
 * The popup module. A scene's dialog waits until the user agrees to it; the answer is kept in
 * shared preferences. The game's remote popup config is kept encrypted in the app's files, and its
 * "content" replaces the policy dialog's default text.
 */
public class MSDKPopup {
    public static final int SCENE_POLICY = 0;
    private static final String POPUP_SP = "MSDKPopup";
    private static final String ANSWER_KEY = "scene_answer_";
    private static final String ANSWER_AGREE = "agree";
    private static final String ANSWER_REJECT = "reject";
    private static final String CONFIG_FILE = "MSDKPopup/remote_config";

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean havePopupWindow(Context context, int sceneType) {
        return sceneType == SCENE_POLICY && !ANSWER_AGREE.equals(getAnswer(context, sceneType));
    }

    public static void showDialogs(final Activity activity, final int sceneType, final IMSDKPopupWindowCallback callback) {
        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(false);
        dialog.setContentView(resId(activity, "msdkpopup_dialog_policy_layout", "layout"));
        String content = readConfigContent(activity);
        if (!TextUtils.isEmpty(content)) {
            ((TextView) dialog.findViewById(resId(activity, "msdkpopup_policy_dialog_content", "id"))).setText(content);
        }
        dialog.findViewById(resId(activity, "msdkpopup_policy_dialog_confirm", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswer(activity, sceneType, ANSWER_AGREE);
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        dialog.findViewById(resId(activity, "msdkpopup_policy_dialog_cancel", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswer(activity, sceneType, ANSWER_REJECT);
                dialog.dismiss();
                callback.onCancel();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the game's popup config off the main thread and keeps it encrypted on the device.
     */
    public static void requestRemoteConfig(final String url, final String gameId, final String sdkKey) {
        if (TextUtils.isEmpty(url) || appContext == null) {
            MSDKPopupLog.e("requestRemoteConfig: no url or not initialized");
            return;
        }
        final Context context = appContext;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url).buildUpon()
                        .appendQueryParameter("game_id", gameId)
                        .appendQueryParameter("sdk_key", sdkKey)
                        .build();
                HttpUtils.Response response = HttpUtils.doGet(uri);
                if (response.status != HttpUtils.Response.HTTP_OK) {
                    MSDKPopupLog.e("requestRemoteConfig failed: " + response.status + " " + response.content);
                    return;
                }
                String encrypted = MSDKCryptUtils.encrypt(context, response.content);
                File file = new File(context.getFilesDir(), CONFIG_FILE);
                file.getParentFile().mkdirs();
                if (TextUtils.isEmpty(encrypted) || !FileUtils.write(file.getAbsolutePath(), encrypted.getBytes())) {
                    MSDKPopupLog.e("requestRemoteConfig: config not saved");
                    return;
                }
                MSDKPopupLog.i("requestRemoteConfig: config saved");
            }
        }, "MSDKPopupConfig").start();
    }

    /** The decrypted remote config, or "" when there is none. */
    private static String getRemoteConfig(Context context) {
        byte[] data = FileUtils.read(new File(context.getFilesDir(), CONFIG_FILE));
        return data == null ? "" : MSDKCryptUtils.decrypt(context, data);
    }

    private static String readConfigContent(Context context) {
        String config = getRemoteConfig(context);
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            return new JSONObject(config).optString("content");
        } catch (Exception e) {
            MSDKPopupLog.e("bad remote config: " + e.toString());
            return null;
        }
    }

    private static String getAnswer(Context context, int sceneType) {
        return sp(context).getString(ANSWER_KEY + sceneType, null);
    }

    private static void saveAnswer(Context context, int sceneType, String answer) {
        sp(context).edit().putString(ANSWER_KEY + sceneType, answer).commit();
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(POPUP_SP, Context.MODE_PRIVATE);
    }

    private static int resId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
