/*
 * Holds an OAuth token and its token secret as two plain strings, each read and written through
 * its own getter and setter, with no checks.
 */
package com.melriNor.been.qq;

public class OauthInfo {
	private String oauth_tokenvalue;
	private String oauth_tokensecretvalue;
	
	 public String getOauth_tokenvalue()
	  {
	    return this.oauth_tokenvalue;
	  }

	  public void setOauth_tokenvalue(String oauth_token)
	  {
	    this.oauth_tokenvalue = oauth_token;
	  }

	  public String getOauth_tokensecretvalue()
	  {
	    return this.oauth_tokensecretvalue;
	  }

	  public void setOauth_tokensecretvalue(String oauth_tokensecret)
	  {
	    this.oauth_tokensecretvalue = oauth_tokensecret;
	  }

}
