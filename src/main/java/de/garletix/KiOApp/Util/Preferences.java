/*
 * String constants that name one preference store and the keys kept in it, covering child and
 * guardian contact data, API credentials and vCard state.
 */
package de.garletix.KiOApp.Util;

public class Preferences
{
	/**
	 * Name of the store; changing it or any key value below leaves data saved under the old
	 * strings unreachable.
	 */
	public static final String PREF_ID = "KIO_PREFERENCES";

	public static final String KEY_KID_FIRSTNAME = "KEY_KID_FIRSTNAME";

	public static final String KEY_KID_LASTNAME = "KEY_KID_LASTNAME";

	public static final String KEY_KID_PICTURE = "KEY_KID_PICTURE";

	public static final String KEY_KID_VCARD = "KEY_KID_VCARD";

	public static final String KEY_KID_NUMBERS = "KEY_KID_NUMBERS";

	public static final String KEY_KID_MAILS = "KEY_KID_MAILS";

	/**
	 * The stored key is "API_ID" without the KEY_ prefix the other values carry; code reading it
	 * must use this constant.
	 */
	public static final String KEY_API_ID = "API_ID";

	public static final String KEY_API_TOKEN = "KEY_API_TOKEN";

	public static final String KEY_REQUEST_ACCEPTED = "KEY_REQUEST_ACCEPTED";

	public static final String KEY_GUARDIAN_VCARD = "KEY_GUARDIAN_VCARD";

	public static final String KEY_GUARDIAN_VCARD_MD5 = "KEY_GUARDIAN_VCARD_MD5";

	public static final String KEY_GUARDIAN_FIRSTNAME = "KEY_GUARDIAN_FIRSTNAME";

	public static final String KEY_GUARDIAN_LASTNAME = "KEY_GUARDIAN_LASTNAME";

	public static final String KEY_GUARDIAN_MAIL = "KEY_GUARDIAN_MAIL";

	public static final String KEY_GUARDIAN_PICTURE = "KEY_GUARDIAN_PICTURE";

	public static final String KEY_GUARDIAN_NUMBERS = "KEY_GUARDIAN_NUMBERS";

	public static final String KEY_GUARDIAN_MAILS = "KEY_GUARDIAN_MAILS";

	public static final String KEY_GUARDIAN_LOCATION_LAT = "KEY_GUARDIAN_LOCATION_LAT";

	public static final String KEY_GUARDIAN_LOCATION_LON = "KEY_GUARDIAN_LOCATION_LON";

	public static final String KEY_VCARD_UP_TO_DATE = "KEY_VCARD_UP_TO_DATE";
}
