// Stand-in for the WeChat open SDK: the message a share request carries.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** What a message can carry: text, a web page, an image. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
