/*
 * Pins down the edge cases of the StringUtils helpers for formatting amounts, trimming fractions
 * and date separators, cutting text, and checking or parsing input.
 */
package com.elralor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void formatGroupedTruncatesAndGroups() {
        // Grouping keeps only the integer part, accepts commas already in the input, and gives 0
        // for empty or non-numeric text.
        assertEquals("1,234,567", StringUtils.formatGrouped("1234567"));
        assertEquals("1,234", StringUtils.formatGrouped("1,234.99"));
        assertEquals("0", StringUtils.formatGrouped(""));
        assertEquals("0", StringUtils.formatGrouped("abc"));
    }

    @Test
    public void stripFractionAndDateSeparators() {
        // A fraction is removed only after a non-empty integer part, so ".5" stays as it is, and
        // null becomes empty.
        assertEquals("12", StringUtils.stripFraction("12.50"));
        assertEquals(".5", StringUtils.stripFraction(".5"));
        assertEquals("", StringUtils.stripFraction(null));
        // T and Z each become a space, so a trailing space remains; blank input gives an empty
        // string.
        assertEquals("2026-12-15 10:20:30 ", StringUtils.replaceDateSeparators("2026-12-15T10:20:30Z"));
        assertEquals("", StringUtils.replaceDateSeparators(" "));
    }

    @Test
    public void leftAndRightCutOnlyLongerText() {
        // Text no longer than the count comes back whole, and null stays null.
        assertEquals("abc", StringUtils.left("abcdef", 3));
        assertEquals("ab", StringUtils.left("ab", 5));
        assertNull(StringUtils.left(null, 3));
        assertEquals("12-15", StringUtils.right("2026-12-15", 5));
        assertEquals("", StringUtils.right("", 5));
    }

    @Test
    public void checks() {
        // isWord allows underscores but refuses hyphens and empty text, while isAlnum refuses
        // underscores.
        assertTrue(StringUtils.isWord("ORD_12"));
        assertFalse(StringUtils.isWord("ORD-12"));
        assertFalse(StringUtils.isWord(""));
        assertTrue(StringUtils.isAlnum("T01"));
        assertFalse(StringUtils.isAlnum("T_01"));
        assertTrue(StringUtils.isNonSpace("p@ss"));
        assertFalse(StringUtils.isNonSpace("p ss"));
        assertTrue(StringUtils.isBlank(" "));
        // Case is ignored, but a null first argument never matches.
        assertTrue(StringUtils.isSameIgnoreCase("o", "O"));
        assertFalse(StringUtils.isSameIgnoreCase(null, "O"));
        // Anything that is not a whole int, including null, parses as 0.
        assertEquals(-5, StringUtils.parseIntOrZero("-5"));
        assertEquals(0, StringUtils.parseIntOrZero("5x"));
        assertEquals(0, StringUtils.parseIntOrZero(null));
    }
}
