package app.callback;

/**
 * Receives a result code and the third-party authorization info.
 */
public interface ThirdPartyAuthCallback {

	void onThirdPartyAuth(int resultCode, ThirdPartyAuthInfo thirdPartyAuthInfo);

}
