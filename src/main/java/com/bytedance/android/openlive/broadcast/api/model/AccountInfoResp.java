/*
 * Account answer: a nickname and avatar strings in three sizes, plus the inherited status and
 * prompt.
 */
package com.bytedance.android.openlive.broadcast.api.model;

public class AccountInfoResp extends BaseResponse {
    public String nickName;
    public String avatarThumb;
    public String avatarMedium;
    public String avatarLarge;
}
