// Stand-in for the Sina Weibo SDK: web page content of a Weibo message.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {

	public String defaultText;
}
