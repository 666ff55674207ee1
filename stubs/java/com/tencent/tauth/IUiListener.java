// Stand-in for the QQ open SDK: the callback of a sign-in or share.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
