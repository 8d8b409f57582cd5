/*
 * Checks that the ParseUtil getters return the given default for null or unparsable text, and that
 * the RegexUtil phone and email checks accept and reject the sample inputs below.
 */
package com.ixtenor.acommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ParseRegexUtilTest {

    @Test
    public void parseGivesTheDefaultForNullOrMalformedText() {
        // Surrounding spaces are accepted: " 42 " parses to 42.
        assertEquals(42, ParseUtil.getInt(" 42 ", -1));
        assertEquals(-1, ParseUtil.getInt(null, -1));
        assertEquals(-1, ParseUtil.getInt("null", -1));
        // getInt does not truncate a decimal; "12.5" gives the default.
        assertEquals(-1, ParseUtil.getInt("12.5", -1));
        assertEquals(1450281600L, ParseUtil.getLong("1450281600", -1L));
        // Text that is not a whole number, such as a date, gives the default for long.
        assertEquals(-1L, ParseUtil.getLong("2016-01-01", -1L));
        assertEquals(12.5f, ParseUtil.getFloat("12.5", -1f), 0f);
        // An empty string gives the default for float, just as null does for the others.
        assertEquals(-1f, ParseUtil.getFloat("", -1f), 0f);
        assertEquals(0.5d, ParseUtil.getDouble("0.5", 0d), 0d);
        assertEquals(7d, ParseUtil.getDouble("yes", 7d), 0d);
    }

    @Test
    public void phoneNumbersAreElevenDigitsFromOneAndEmailsNeedADomain() {
        // A phone number is accepted only with exactly 11 digits, a leading 1, and no other
        // characters; the ten-digit, twelve-digit, leading-2 and letter cases below all fail.
        assertTrue(RegexUtil.isPhoneNumber("13800138000"));
        assertFalse(RegexUtil.isPhoneNumber("1380013800"));
        assertFalse(RegexUtil.isPhoneNumber("138001380001"));
        assertFalse(RegexUtil.isPhoneNumber("23800138000"));
        assertFalse(RegexUtil.isPhoneNumber("1380013800a"));
        assertFalse(RegexUtil.isPhoneNumber(null));

        assertTrue(RegexUtil.isEmail("someone.x@mail.example.com"));
        // An address without a dot in the part after @ is rejected.
        assertFalse(RegexUtil.isEmail("someone@mail"));
        assertFalse(RegexUtil.isEmail("13800138000"));
        assertFalse(RegexUtil.isEmail(null));
    }

}
