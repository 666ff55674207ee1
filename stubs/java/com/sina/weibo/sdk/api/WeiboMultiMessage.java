// Stand-in for the Sina Weibo SDK: a message with text and one more content object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public BaseMediaObject mediaObject;
}
