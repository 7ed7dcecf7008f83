/*
 * Static helpers: null-to-trimmed strings, zero-padded date strings built from integer parts, and
 * phone numbers split or reformatted with a regex for an area prefix, 3 or 4 digits and 4 digits,
 * with optional dashes.
 */
package com.dorrevia.android.smartcallend;

import android.telephony.PhoneNumberUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class smartUtils {
	public static String nvl(String strValue) {
		// Null becomes "", and any other value is trimmed.
		return strValue == null ? "" : strValue.trim();

	}

	public static String getDateString(int Year2, int nMonth2, int nDate2) {
		String ret_val = String.valueOf(Year2);
		// Pads month and day below 10, e.g. month 3 and day 7 append "-03-07".
		if (nMonth2 < 10) {
			ret_val += "-0" + nMonth2;
		} else {
			ret_val += "-" + nMonth2;
		}
		if (nDate2 < 10) {
			ret_val += "-0" + nDate2;
		} else {
			ret_val += "-" + nDate2;
		}
		return ret_val;
	}

	/**
	 * Same as the three-argument form plus a space and HH:MI, e.g. hour 9 and minute 5 append "
	 * 09:05".
	 */
	public static String getDateString(int Year2, int nMonth2, int nDate2, int HH, int MI) {
		String ret_val = String.valueOf(Year2);
		if (nMonth2 < 10) {
			ret_val += "-0" + nMonth2;
		} else {
			ret_val += "-" + nMonth2;
		}
		if (nDate2 < 10) {
			ret_val += "-0" + nDate2;
		} else {
			ret_val += "-" + nDate2;
		}
		if (HH < 10) {
			ret_val += " 0" + HH;
		} else {
			ret_val += " " + HH;
		}
		if (MI < 10) {
			ret_val += ":0" + MI;
		} else {
			ret_val += ":" + MI;
		}
		return ret_val;
	}

	/**
	 * Pads like getDateString but without separators, e.g. month 3 and day 7 append "0307".
	 */
	public static String getDateYYYYMMDD(int Year2, int nMonth2, int nDate2) {
		String ret_val = String.valueOf(Year2);
		if (nMonth2 < 10) {
			ret_val += "0" + nMonth2;
		} else {
			ret_val += nMonth2;
		}
		if (nDate2 < 10) {
			ret_val += "0" + nDate2;
		} else {
			ret_val += nDate2;
		}
		return ret_val;
	}

	public static String[] getSplitTellNo(String noStr) {
		String[] phoneParts = new String[] { "", "", "" };
		
		// matches() must cover the whole string, e.g. "02-123-4567" gives {"02","123","4567"};
		// null or a non-matching string leaves all three parts empty.
		Pattern tellPattern = Pattern.compile("^(01\\d{1}|02|0505|0502|0506|0\\d{1,2})-?(\\d{3,4})-?(\\d{4})");
		
		if (noStr == null) {
			return phoneParts; 
		}
		Matcher matcher = tellPattern.matcher(noStr);
		if (matcher.matches()) {
			phoneParts[0] = matcher.group(1);
			phoneParts[1] = matcher.group(2);
			phoneParts[2] = matcher.group(3);
		}
		return phoneParts;
	}

	public static String getTellNoFormat2(String noStr) {
		String rtnStr = "";
		try {
			// If formatNumber throws, the input is returned as is.
			rtnStr = PhoneNumberUtils.formatNumber(noStr);  
		} catch (Exception e) {
			rtnStr = noStr;
		}
		return rtnStr;
	}

	public static String getTellNoFormat(String noStr) {
		String rtnStr = "";
		Pattern tellPattern = Pattern.compile("^(01\\d{1}|02|0505|0502|0506|0\\d{1,2})-?(\\d{3,4})-?(\\d{4})");
		if (noStr == null) { 
			rtnStr = noStr;
		} else {
			Matcher matcher = tellPattern.matcher(noStr);
			if (matcher.matches()) {
				// Rejoins the parts with dashes, e.g. "0212345678" becomes "02-1234-5678"; null
				// stays null, and a non-matching string is returned unchanged.
				rtnStr = matcher.group(1) + "-" + matcher.group(2) + "-" + matcher.group(3);
			} else {
				rtnStr = noStr;
			}

		}

		return rtnStr;
	}
}
