/*
 * Compares newly given init params with the ones already held, to spot a change of user.
 */
package com.tencent.estvbc.utils;

import android.text.TextUtils;

import com.tencent.estvbc.shadow.common.InitParamBean;

import org.json.JSONObject;

public class InitChecker {

    /**
     * True when params name another user than the one already held: another openId or gameUid.
     * With no earlier params, or params that do not parse, it is false.
     */
    public static boolean isChangeUser(String params, InitParamBean current) {
        if (current == null || TextUtils.isEmpty(params)) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(params);
            // optString gives "" for a missing key, so params without openId count as a change
            // against a held non-empty openId. A held null openId also counts as a change, since
            // "" and null differ.
            return !TextUtils.equals(json.optString("openId"), current.openId)
                    || !TextUtils.equals(json.optString("gameUid"), current.gameUid);
        } catch (Exception e) {
            return false;
        }
    }
}
