/*
 * Checks the plate, mobile number and name-character rules of CSTStringUtil one format at a time,
 * then checks bad plates against every format at once through anyPlate.
 */
package com.torvifen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The plate, phone and name rules that the add-customer and buy-status screens check before sending. */
public class CSTStringUtilTest {

	// The screens accept a plate when any one of the seven formats passes.
	private static boolean anyPlate(String carNO) {
		// Short-circuits on the first format that passes, so the result is false only when all
		// seven reject; for null every check is reached, so each must return false rather than
		// throw.
		return CSTStringUtil.checkCarNO(carNO) || CSTStringUtil.checkOneCarNO(carNO)
				|| CSTStringUtil.checkTwoCarNO(carNO) || CSTStringUtil.checkThreeCarNO(carNO)
				|| CSTStringUtil.checkFourCarNO(carNO) || CSTStringUtil.checkFiveCarNO(carNO)
				|| CSTStringUtil.checkSixCarNO(carNO);
	}

	@Test
	public void eachPlateFormatTakesItsOwnShape() {
		// The ordinary format is a province character, an issuing letter and five characters.
		assertTrue(CSTStringUtil.checkCarNO("粤B12345"));
		// This format takes six characters after the letter, with a letter either first or last
		// among them.
		assertTrue(CSTStringUtil.checkOneCarNO("粤BD12345"));
		assertTrue(CSTStringUtil.checkOneCarNO("沪A12345F"));
		// Each special format takes four digits and ends with its own suffix character.
		assertTrue(CSTStringUtil.checkTwoCarNO("鲁C1234挂"));
		assertTrue(CSTStringUtil.checkThreeCarNO("川A1234学"));
		assertTrue(CSTStringUtil.checkFourCarNO("浙A0001警"));
		assertTrue(CSTStringUtil.checkFiveCarNO("粤Z1234港"));
		// The six-digit plate with a leading character and the province plate with its suffix both
		// pass the same format.
		assertTrue(CSTStringUtil.checkSixCarNO("使123456"));
		assertTrue(CSTStringUtil.checkSixCarNO("沪A1234领"));

		// a special plate is not an ordinary one; only Guangdong issues Hong Kong and Macau plates
		assertFalse(CSTStringUtil.checkCarNO("鲁C1234挂"));
		assertFalse(CSTStringUtil.checkFiveCarNO("京Z1234港"));
	}

	@Test
	public void badPlatesPassNoFormat() {
		assertFalse(anyPlate("粤B1234"));      // one character short
		assertFalse(anyPlate("港B12345"));     // not a province
		assertFalse(anyPlate("粤112345"));     // no issuing letter
		assertFalse(anyPlate(null));
	}

	@Test
	public void mobileNumbersAreElevenDigitsFromOneThreeToOneNine() {
		assertTrue(CSTStringUtil.checkCellPhone("13800138000"));
		assertFalse(CSTStringUtil.checkCellPhone("1380013800"));   // ten digits
		assertFalse(CSTStringUtil.checkCellPhone("12800138000"));  // 12 is no mobile prefix
	}

	@Test
	public void namesWithSpecialCharactersAreCaught() {
		assertFalse(CSTStringUtil.contains("张三"));
		// contains is true when the name holds a character outside the allowed set.
		assertTrue(CSTStringUtil.contains("张三@"));
	}
}
