/*
 * Builds one AlertDialog up front, titled "More settings", with a single checkbox labelled with
 * the current text rule; the checkbox starts from DouyinBCSManager's text switch. Ticking the box
 * only changes a local flag. Nothing leaves the dialog until the OK button, which sends that flag
 * to the plugin as JSON through Shadow.callMethod; Cancel just closes the dialog. isShowing, show
 * and dismiss all act on that one dialog.
 */
package com.tencent.estvbc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tencent.estvbc.BcConstants;
import com.tencent.estvbc.host.Shadow;
import com.tencent.estvbc.utils.DouyinBCSManager;

import org.json.JSONObject;

/**
 * The "more" dialog of a Douyin broadcast: the broadcast's text rule, and the player's choice of
 * showing it, which goes to the plugin.
 */
public class DouyinMoreDialog {
    private final AlertDialog dialog;

    public DouyinMoreDialog(final Activity activity) {
        // A one-element array, because the anonymous listeners can capture only final variables
        // yet must change this value; it also sets the checkbox's starting state.
        final boolean[] showText = {DouyinBCSManager.getInstance().enableTextSwitch()};
        dialog = new AlertDialog.Builder(activity)
                .setTitle("更多设置")
                .setMultiChoiceItems(new CharSequence[]{"显示文字规则：" + DouyinBCSManager.getInstance().getTextRuleString()},
                        showText, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which, boolean isChecked) {
                                showText[0] = isChecked;
                            }
                        })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String data = "{}";
                        try {
                            // Sends "1" when the box is ticked and "0" otherwise; if building the
                            // JSON failed, "{}" would be sent instead.
                            data = new JSONObject().put("kaibo_text_switch", showText[0] ? "1" : "0").toString();
                        } catch (Exception e) {
                            // a fixed key and a string cannot fail
                        }
                        Shadow.callMethod(activity, BcConstants.GAMENOTIFY.GAMENOTIFY_CLASS,
                                BcConstants.GAMENOTIFY.GAMENOTIFY_DOUYIN_MORE_DIALOG_CONFIRM, data, null);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
