/*
 * Shared constants: string keys for a user sid, email and phone validation, an auth flag, email
 * address and phone number, an action string, temp cache file names, and a zero padding value.
 */
package com.melriNor.util;

public class Contansts {

	public static final String USER_SID = "user_sid";
	
	public static final int PADDING_720_1280 = 0;
	
	public static final String SAOMA_CACHE_FILE = "temp";
	
	public static final String SAOMA_CACHE_FILENAME = "temp.jpg";
	
	public static final String EMAIL_ACTION = "com.email.valid.action";
	
	public static final String EMAIL_VALID = "email_valid";
	
	public static final String PHONE_VALID = "phone_valid";
	
	public static final String AUTH_FLAG = "authFlag";
	
	public static final String Email_ADDRESS = "email";
	
	public static final String PHONE_NUMBER = "phoneNumber";
	
}
