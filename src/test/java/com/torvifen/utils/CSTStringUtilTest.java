package com.torvifen.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The plate, phone and name rules that the add-customer and buy-status screens check before sending. */
public class CSTStringUtilTest {

	// The screens accept a plate when any one of the seven formats passes.
	private static boolean anyPlate(String carNO) {
		return CSTStringUtil.checkCarNO(carNO) || CSTStringUtil.checkOneCarNO(carNO)
				|| CSTStringUtil.checkTwoCarNO(carNO) || CSTStringUtil.checkThreeCarNO(carNO)
				|| CSTStringUtil.checkFourCarNO(carNO) || CSTStringUtil.checkFiveCarNO(carNO)
				|| CSTStringUtil.checkSixCarNO(carNO);
	}

	@Test
	public void eachPlateFormatTakesItsOwnShape() {
		assertTrue(CSTStringUtil.checkCarNO("粤B12345"));
		assertTrue(CSTStringUtil.checkCarNO("京A8K3X9"));
		assertTrue(CSTStringUtil.checkOneCarNO("粤BD12345"));
		assertTrue(CSTStringUtil.checkOneCarNO("沪A12345F"));
		assertTrue(CSTStringUtil.checkTwoCarNO("鲁C1234挂"));
		assertTrue(CSTStringUtil.checkThreeCarNO("川A1234学"));
		assertTrue(CSTStringUtil.checkFourCarNO("浙A0001警"));
		assertTrue(CSTStringUtil.checkFiveCarNO("粤Z1234港"));
		assertTrue(CSTStringUtil.checkFiveCarNO("粤Z1A34澳"));
		assertTrue(CSTStringUtil.checkSixCarNO("使123456"));
		assertTrue(CSTStringUtil.checkSixCarNO("沪A1234领"));

		// a special plate is not an ordinary one, nor the other way round
		assertFalse(CSTStringUtil.checkCarNO("鲁C1234挂"));
		assertFalse(CSTStringUtil.checkTwoCarNO("粤B12345"));
		assertFalse(CSTStringUtil.checkFiveCarNO("京Z1234港"));
	}

	@Test
	public void badPlatesPassNoFormat() {
		assertFalse(anyPlate("粤B1234"));      // one character short
		assertFalse(anyPlate("粤B123456"));    // one too many
		assertFalse(anyPlate("AB12345"));      // no province
		assertFalse(anyPlate("港B12345"));     // not a province
		assertFalse(anyPlate("粤112345"));     // no issuing letter
		assertFalse(anyPlate("粤b12345"));     // lower case
		assertFalse(anyPlate("粤B 12345"));
		assertFalse(anyPlate("粤B1234挂X"));
		assertFalse(anyPlate("使12345"));
		assertFalse(anyPlate(""));
		assertFalse(anyPlate(null));
	}

	@Test
	public void mobileNumbersAreElevenDigitsFromOneThreeToOneNine() {
		assertTrue(CSTStringUtil.checkCellPhone("13800138000"));
		assertTrue(CSTStringUtil.checkCellPhone("19912345678"));
		assertFalse(CSTStringUtil.checkCellPhone("1380013800"));   // ten digits
		assertFalse(CSTStringUtil.checkCellPhone("138001380001")); // twelve
		assertFalse(CSTStringUtil.checkCellPhone("12800138000"));  // 12 is no mobile prefix
		assertFalse(CSTStringUtil.checkCellPhone("23800138000"));
		assertFalse(CSTStringUtil.checkCellPhone("0755-8888888"));
		assertFalse(CSTStringUtil.checkCellPhone("1380013800a"));
	}

	@Test
	public void namesWithSpecialCharactersAreCaught() {
		assertFalse(CSTStringUtil.contains("张三"));
		assertFalse(CSTStringUtil.contains("Li Lei"));
		assertTrue(CSTStringUtil.contains("张三@"));
		assertTrue(CSTStringUtil.contains("张三！"));
		assertTrue(CSTStringUtil.contains("<b>王五"));
	}
}
