/*
 * Validates user input with regular expressions. Each check requires the whole string to match,
 * and null always fails. The plate checks build on the PROVINCE and CITY pieces, and a caller
 * accepts a plate if any one of them passes.
 */
package com.torvifen.utils;

import java.util.regex.Pattern;

/**
 * 输入校验：车牌号（七种格式，任一种通过即可）、手机号、姓名中的特殊字符。
 * 车牌分段校验：省份简称 + 发牌机关字母 + 号码段（+ 特种车尾字）。
 */
public class CSTStringUtil {
	// 省、自治区、直辖市简称
	private static final String PROVINCE = "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼]";
	// 发牌机关代号
	private static final String CITY = "[A-Z]";

	/** 普通车牌：粤B12345、京A8K3X9 */
	public static boolean checkCarNO(String carNO) {
		// Example: "粤B12345" passes, with 粤 in PROVINCE, B in CITY and five digits. "粤b12345"
		// fails because CITY allows only capital letters.
		return matches(PROVINCE + CITY + "[A-Z0-9]{5}", carNO);
	}

	/** 新能源车牌：小型车 粤BD12345（D/F 在前），大型车 粤B12345D（D/F 在后） */
	public static boolean checkOneCarNO(String carNO) {
		// Example: "粤BD12345" matches the first branch (D, 1, then 2345). "粤B12345D" matches the
		// second branch (five digits, then D).
		return matches(PROVINCE + CITY + "([DF][A-Z0-9][0-9]{4}|[0-9]{5}[DF])", carNO);
	}

	/** 挂车：粤B1234挂 */
	public static boolean checkTwoCarNO(String carNO) {
		return matches(PROVINCE + CITY + "[A-Z0-9]{4}挂", carNO);
	}

	/** 教练车：粤B1234学 */
	public static boolean checkThreeCarNO(String carNO) {
		return matches(PROVINCE + CITY + "[A-Z0-9]{4}学", carNO);
	}

	/** 警车：粤B1234警 */
	public static boolean checkFourCarNO(String carNO) {
		return matches(PROVINCE + CITY + "[A-Z0-9]{4}警", carNO);
	}

	/** 港澳入出境车：粤Z1234港、粤Z1234澳 */
	public static boolean checkFiveCarNO(String carNO) {
		return matches("粤Z[A-Z0-9]{4}[港澳]", carNO);
	}

	/** 使馆、领馆车：使123456，沪A1234领 */
	public static boolean checkSixCarNO(String carNO) {
		// The first form has no province prefix and needs exactly six digits.
		return matches("使[0-9]{6}", carNO) || matches(PROVINCE + CITY + "[A-Z0-9]{4}领", carNO);
	}

	/** 大陆手机号：11位，1开头，第二位3-9 */
	public static boolean checkCellPhone(String phone) {
		// The whole string must match, so "+8613812345678" or a number with spaces fails.
		return matches("1[3-9][0-9]{9}", phone);
	}

	/** 是否含特殊字符（姓名用） */
	public static boolean contains(String str) {
		// find() succeeds on a listed character anywhere in the string. Example: "张三!" returns
		// true, and null returns false.
		return str != null && Pattern.compile("[`~!@#$%^&*()+=|{}':;\",\\[\\].<>/?\\\\！￥…（）—【】‘’；：“”。，、？《》]").matcher(str).find();
	}

	private static boolean matches(String regex, String str) {
		// The null check returns false instead of letting Pattern.matches throw; the pattern is
		// compiled on every call.
		return str != null && Pattern.matches(regex, str);
	}
}
