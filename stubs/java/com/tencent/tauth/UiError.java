// Stand-in for the QQ open SDK: the error a callback gets (never given by the stand-ins).
package com.tencent.tauth;

public class UiError {
}
