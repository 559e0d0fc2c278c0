/*
 * Receives user info along with a tag, product id, result code and user id.
 */
package app.callback;

import com.subao.common.intf.UserInfo;

public interface UserInfoCallback {

	void onUserInfo(
			UserInfo userInfo,
			Object tag,
			int productId,
			int resultCode,
			String userId
	);

}
