/*
 * Keeps a token and secret given at construction and hands them out as one OauthInfo inside a
 * list.
 */
package com.melriNor.been.qq;

import java.util.ArrayList;
import java.util.List;

public class OauthList {
  private String oauth_token;
  private String oauth_tokensecret;

  public OauthList(String oauth_token, String oauth_tokensecret)
  {
    this.oauth_token = oauth_token;
    this.oauth_tokensecret = oauth_tokensecret;
  }

  /**
   * Each call builds a fresh one-element list with a new OauthInfo, so callers never share the
   * returned object.
   */
  public List<OauthInfo> getValueList()
  {
    OauthInfo user = new OauthInfo();
    List<OauthInfo> list = new ArrayList<OauthInfo>();
    user.setOauth_tokenvalue(this.oauth_token);
    user.setOauth_tokensecretvalue(this.oauth_tokensecret);
    list.add(user);
    return list;
  }
}
