/*
 * Base class the host app extends to receive broadcast events. The SDK side calls handle with an
 * event name and a payload, and handle decodes the payload and routes it to one of the overridable
 * hooks. Every hook does nothing by default. Event names come from the EVENT and CLICK constants,
 * and a name matching none of them is ignored.
 */
package com.bytedance.android.openlive.broadcast;

import android.app.Activity;

import com.bytedance.android.dy.sdk.api.DSTools;
import com.bytedance.android.dy.sdk.api.service.BroadcastJsonUtil;
import com.bytedance.android.openlive.broadcast.api.model.BaseResponse;
import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

public abstract class DouyinBroadcastBridge {

    @Deprecated
    public boolean canAttach(Activity activity) {
        return false;
    }

    /**
     * The payload's handling depends on the event. ON_CLOSED reads its string form as an int, and
     * the three response events decode it as JSON and drop it when decoding yields null. Click
     * events ignore it. A null event makes the String switch throw NullPointerException.
     */
    public void handle(String event, Object allData, Callback callback) {
        switch (event) {
            case EVENT.ON_CLOSED: {
                // String.valueOf turns a null payload into the text "null" instead of throwing;
                // what DSTools.parseInt returns for non-numeric text is up to that helper.
                onClosed(DSTools.parseInt(String.valueOf(allData)));
                break;
            }
            case EVENT.ON_ERROR: {
                BaseResponse baseResponse = BroadcastJsonUtil.fromJson(allData, BaseResponse.class);
                if (baseResponse != null) {
                    // Only the status code and prompt text reach onError; any other fields of the
                    // decoded response are dropped.
                    onError(baseResponse.statusCode, baseResponse.prompts);
                }
                break;
            }
            case CLICK.ON_CANCEL_CLICK: {
                onCancelClick();
                break;
            }
            case CLICK.ON_MORE_CLICK: {
                onMoreClick();
                break;
            }
            case CLICK.ON_CLOSE_CLICK: {
                onCloseClick();
                break;
            }
            case EVENT.ON_CREATE_RESULT: {
                StartLiveResp startLiveResp = BroadcastJsonUtil.fromJson(allData, StartLiveResp.class);
                if (startLiveResp != null) {
                    onCreateResult(startLiveResp);
                }
                break;
            }
            case EVENT.ON_CONTINUE_RESULT: {
                ResumeLiveResp resumeLiveResp = BroadcastJsonUtil.fromJson(allData, ResumeLiveResp.class);
                if (resumeLiveResp != null) {
                    onContinueResult(resumeLiveResp);
                }
                break;
            }
        }
    }

    /**
     * 关闭回调
     *
     * @param status 关闭状态
     */
    public void onClosed(int status) {}

    /**
     * 错误回调
     *
     * @param statusCode 错误码
     * @param prompts    提示信息
     */
    @SuppressWarnings("unused")
    public void onError(int statusCode, String prompts) {}

    /**
     * 取消按钮点击回调
     */
    public void onCancelClick() {}

    /**
     * 更多按钮点击回调
     */
    public void onMoreClick() {}

    /**
     * 关闭按钮点击回调
     */
    public void onCloseClick() {}

    /**
     * Receives the decoded start response for ON_CREATE_RESULT, and is only called when decoding
     * succeeded.
     */
    public void onCreateResult(StartLiveResp startLiveResp) {}

    /**
     * Receives the decoded resume response for ON_CONTINUE_RESULT under the same rule.
     */
    public void onContinueResult(ResumeLiveResp resumeLiveResp) {}

    /**
     * Reply channel that handle receives alongside each event.
     */
    public interface Callback {

        void onResult(Object result);
    }

    /**
     * Package-private names, so subclasses outside this package react to events only through the
     * hooks handle calls.
     */
    interface EVENT {

        String ON_CREATE_RESULT = "on_create_result";

        String ON_CONTINUE_RESULT = "on_continue_result";

        String ON_ERROR = "on_error";

        String ON_CLOSED = "on_closed";
    }

    interface CLICK {

        String ON_CANCEL_CLICK = "on_cancel_click";

        String ON_MORE_CLICK = "on_more_click";

        String ON_CLOSE_CLICK = "on_close_click";
    }
}
