/*
 * Checks IdCardUtils.isValidIdCard on 18-digit numbers with a trailing check character, on
 * 15-digit numbers read as 1900s birth dates, and on inputs with a bad length, province or date.
 */
package com.demo.app.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardUtilsTest {

    @Test
    public void eighteenDigitCardsNeedTheRightCheckDigit() {
        // The trailing X is accepted in upper or lower case.
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002X"));
        assertTrue(IdCardUtils.isValidIdCard("11010519491231002x"));
        assertFalse(IdCardUtils.isValidIdCard("110105194912310021"));
        // X is only accepted as the last character; the same letter inside the number is refused.
        assertFalse(IdCardUtils.isValidIdCard("1101051949123100X2"));
    }

    @Test
    public void refusesWrongLengthProvinceAndBirthDate() {
        // Null, a 16-character number, province prefix 99, month 13, day 32 and birth years 1899
        // and 2099 are each refused.
        assertFalse(IdCardUtils.isValidIdCard(null));
        assertFalse(IdCardUtils.isValidIdCard("1101051949123100"));
        assertFalse(IdCardUtils.isValidIdCard("990105194912310023"));
        assertFalse(IdCardUtils.isValidIdCard("110105194913310021"));
        assertFalse(IdCardUtils.isValidIdCard("110105194912320025"));
        assertFalse(IdCardUtils.isValidIdCard("110105189912310023"));
        assertFalse(IdCardUtils.isValidIdCard("110105209912310029"));
    }

    @Test
    public void fifteenDigitCardsAreOfTheNineteenHundreds() {
        // The six-digit date 491231 is read as 1949-12-31; month 13 in the next case is refused.
        assertTrue(IdCardUtils.isValidIdCard("110105491231002"));
        assertFalse(IdCardUtils.isValidIdCard("110105491331002"));
    }
}
