/*
 * Receives a result code together with an untyped list of items.
 */
package app.callback;

import java.util.List;

public interface ListCallback {

	void onItems(int resultCode, List items);

}
