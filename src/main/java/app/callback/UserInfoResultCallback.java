/*
 * Receives user info with an extra object, result code, service id and user id.
 */
package app.callback;

import com.subao.common.intf.UserInfo;

public interface UserInfoResultCallback {

	void onUserInfoResult(
			UserInfo userInfo,
			Object other,
			int result,
			int serviceID,
			String userId
	);

}
