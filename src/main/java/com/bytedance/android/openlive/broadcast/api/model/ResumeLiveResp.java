/*
 * Answer for resuming a broadcast: room id, push URL and extra parameters, as strings.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class ResumeLiveResp extends BaseResponse {
    public String openRoomId;
    public String pushUrl;
    public String extraParams;
}
