/*
 * Answer for starting a broadcast: room id, RTMP push URL and extra parameters, as strings.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class StartLiveResp extends BaseResponse {
    public String openRoomId;
    public String rtmpPushUrl;
    public String extraParams;
}
