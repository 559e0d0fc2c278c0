/*
 * Routes vendor feature requests for super resolution and frame interpolation to whichever vendor
 * bridge is available, and returns the outcome as a JSON string. dispatch clears the matching
 * static result queue and then calls the per-feature runner. Each runner checks its feature flag
 * and params, then takes one of two paths. It either sends the request over a socket or binder
 * bridge and waits up to 500 ms for another thread to put a reply on the queue, or it fetches the
 * answer synchronously. Results carry "code" and "msg", plus "body" when a result was obtained.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VendorFeatureDispatcher {

    // Results delivered asynchronously by the bridge, polled after a request is sent
    public static LinkedBlockingDeque superResolutionResults = new LinkedBlockingDeque();
    /**
     * Entries are cast to String when polled, so anything offered to either queue must be a String
     * holding a JSON object.
     */
    public static LinkedBlockingDeque frameInterpolationResults = new LinkedBlockingDeque();

    /**
     * Never throws. The preset "run exception!" message survives when the key matches neither
     * case, or when a runner throws. For example, an async reply that is not valid JSON makes the
     * runner throw, and this returns {"code":key,"msg":"run exception!"}.
     */
    public static String dispatch(VendorKey vendorKey, String params) {

        JSONObject result = new JSONObject();

        try {
            result.put("code", vendorKey.getKey());
            result.putOpt("msg", "run exception!");

            switch (vendorKey) {
                case SuperResolution:
                    // Clearing first drops replies left over from an earlier request, so the
                    // runner's poll waits for a reply to this one.
                    superResolutionResults.clear();
                    result = runSuperResolution(params);
                    break;
                case FrameInterpolation:
                    frameInterpolationResults.clear();
                    result = runFrameInterpolation(params);
                    break;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Returns early with only code and msg when the feature flag is off or params are empty; in
     * both cases no bridge is contacted.
     */
    public static JSONObject runSuperResolution(String params) throws InterruptedException, JSONException {

        JSONObject result = new JSONObject();

        VendorKey vendorKey = VendorKey.SuperResolution;

        result.put("code", vendorKey.getKey());

        if (!DataRecorder.FeatureStatus.superResolution) {
            result.put("msg", "cloud config is closed!");
            return result;
        }

        if (StringUtil.isEmpty(params)) {
            result.put("msg", "param is is null");
            return result;
        }

        VendorBridgeType vendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();

        boolean async = false;

        // Every socket bridge type takes the async route, with the request sent through
        // MessageSender under id 12.
        if (vendorBridgeType == VendorBridgeType.VIVO_SOCKET || vendorBridgeType == VendorBridgeType.KOGSOCKET ||
                vendorBridgeType == VendorBridgeType.SOCKET) {
            async = true;
            MessageSender.getInstance().sendMessage(12, params, 50);
        }

        // Binder bridges go async only when params contain "setSwitchState". Other binder
        // requests, and every bridge type not listed here, fall through to the synchronous lookup.
        if ((vendorBridgeType == VendorBridgeType.VIVO_BINDER || vendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER)
                && params.contains("setSwitchState") ) {
            async = true;
            SyncVendorBridge.sendData(vendorKey.getKey(), StringUtil.quoteJsonString(params));
            result.put("msg", "get result success!");
        }

        if (async) {
            // Waits at most 500 ms. A reply that arrives later stays in the queue until the next
            // dispatch for this feature clears it.
            String res = (String) superResolutionResults.pollFirst(500, TimeUnit.MILLISECONDS);
            if (res == null) {
                result.put("msg", "get result async fail");
            } else {
                result.put("msg", "get result async success!");
                // The reply must be a JSON object string, or JSONException leaves this method.
                JSONObject body = new JSONObject(res);
                result.put("body", body);
            }
        } else {
            String syncResult = SyncVendorBridge.getResult(vendorKey, params);
            JSONObject body = new JSONObject();
            if (syncResult == null) {
                result.put("msg", "get result sync fail");
            } else {
                result.put("msg", "get result sync success!");
                // The synchronous answer is stored as a plain string under the feature's key name,
                // giving body {keyStr: syncResult}, whereas the async path nests the parsed
                // object.
                body.put(vendorKey.getKeyStr(), syncResult);
                result.put("body", body);
            }
        }

        return result;
    }

    /**
     * Follows the same steps as runSuperResolution, but with the frame interpolation flag, message
     * id 11 and its own result queue.
     */
    public static JSONObject runFrameInterpolation(String params) throws InterruptedException, JSONException {

        JSONObject result = new JSONObject();

        VendorKey vendorKey = VendorKey.FrameInterpolation;

        result.put("code", vendorKey.getKey());

        if (!DataRecorder.FeatureStatus.frameInterpolation) {
            result.put("msg", "cloud config is closed!");
            return result;
        }

        if (StringUtil.isEmpty(params)) {
            result.put("msg", "param is is null");
            return result;
        }

        VendorBridgeType vendorBridgeType = VendorBridgeManager.getAvailableVendorBridgeType();

        boolean async = false;

        if (vendorBridgeType == VendorBridgeType.VIVO_SOCKET || vendorBridgeType == VendorBridgeType.KOGSOCKET ||
                vendorBridgeType == VendorBridgeType.SOCKET) {
            async = true;
            MessageSender.getInstance().sendMessage(11, params, 50);
        }

        if ((vendorBridgeType == VendorBridgeType.VIVO_BINDER || vendorBridgeType == VendorBridgeType.VIVO_KOG_BINDER)
                && params.contains("setSwitchState") ) {
            async = true;
            SyncVendorBridge.sendData(vendorKey.getKey(), StringUtil.quoteJsonString(params));
        }

        if (async) {
            // Only replies put on frameInterpolationResults are read here; a reply meant for super
            // resolution stays on its own queue.
            String res = (String) frameInterpolationResults.pollFirst(500, TimeUnit.MILLISECONDS);
            if (res == null) {
                result.put("msg", "get result async fail");
            } else {
                result.put("msg", "get result async success!");
                JSONObject body = new JSONObject(res);
                result.put("body", body);
            }
        } else {
            String syncResult = SyncVendorBridge.getResult(vendorKey, params);
            JSONObject body = new JSONObject();
            if (syncResult == null) {
                result.put("msg", "get result sync fail");
            } else {
                result.put("msg", "get result sync success!");
                body.put(vendorKey.getKeyStr(), syncResult);
                result.put("body", body);
            }
        }

        return result;
    }
}
