// Stand-in for the WeChat open SDK: the sign-in request and its response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return 1;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
	}
}
