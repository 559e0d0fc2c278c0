/*
 * Delivers a result code paired with a ResultKey value.
 */
package app.callback;

public interface ResultCallback {

	void onResult(int resultCode, ResultKey resultKey);
}
