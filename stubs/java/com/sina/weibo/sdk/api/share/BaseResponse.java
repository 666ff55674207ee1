// Stand-in for the Sina Weibo SDK: the result of a share (errCode 0 ok, 1 cancel, 2 fail).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
}
