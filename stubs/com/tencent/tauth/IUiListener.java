/* Stand-in for the QQ SDK (not served; a sign-in and sharing service): answers as a phone without the QQ app. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
