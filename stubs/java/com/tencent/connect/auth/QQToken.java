// Stand-in for the QQ open SDK: the sign-in token (nobody is signed in).
package com.tencent.connect.auth;

public class QQToken {
}
