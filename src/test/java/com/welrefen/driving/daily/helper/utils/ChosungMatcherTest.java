package com.welrefen.driving.daily.helper.utils;

import static com.welrefen.driving.daily.helper.utils.ChosungMatcher.matchesChosung;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Initial-consonant search of the car-number filter. */
@RunWith(RobolectricTestRunner.class)
public class ChosungMatcherTest {

    @Test
    public void initialsMatchTheirSyllablesAndOtherCharactersMatchExactly() {
        assertTrue(matchesChosung("12가3456", "ㄱ"));      // first initial
        assertTrue(matchesChosung("11허2233", "ㅎ"));      // last initial
        assertTrue(matchesChosung("34나5678", "4ㄴ5"));    // mixed with digits, in sequence
        assertTrue(matchesChosung("34나5678", "나56"));    // whole syllable
        assertTrue(matchesChosung("까치", "ㄲㅊ"));
        assertTrue(matchesChosung("12가3456", ""));
        assertFalse(matchesChosung("34나5678", "ㄱ"));
        assertFalse(matchesChosung("까치", "ㄱ"));         // a doubled initial is its own letter
        assertFalse(matchesChosung("12가3456", "ㄱ4"));    // not adjacent
        assertFalse(matchesChosung("34나5678", "가"));
        assertFalse(matchesChosung("12가", "12가3"));      // query longer than the text
    }
}
