/*
 * Receives a result code together with the ProductList it describes.
 */
package app.callback;

import com.subao.common.intf.ProductList;

public interface ProductListCallback {

	void onProductList(int resultCode, ProductList result);

}
