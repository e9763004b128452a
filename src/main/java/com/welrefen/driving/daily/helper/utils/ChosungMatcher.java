/*
 * Tests whether a text contains a query as a contiguous run, where the query may mix Hangul
 * initial consonants with literal characters. A query character that is an initial consonant
 * matches any complete syllable starting with that consonant. Every other character must match
 * exactly.
 */
package com.welrefen.driving.daily.helper.utils;

public final class ChosungMatcher {
    /**
     * The order is the Unicode order of syllable initials, so the index computed from a syllable's
     * code point can be used directly as an index into this array.
     */
    private static final char[] CHOSEONG = {'ㄱ','ㄲ','ㄴ','ㄷ','ㄸ','ㄹ','ㅁ','ㅂ','ㅃ',
            'ㅅ','ㅆ','ㅇ','ㅈ','ㅉ','ㅊ','ㅋ','ㅌ','ㅍ','ㅎ'};

    /**
     * An empty query returns true, because the inner loop ends with j == 0 == queryLength. A query
     * longer than the text returns false before any comparison.
     */
    public static boolean matchesChosung(String text, String chosung) {
        int lastStart = text.length() - chosung.length();
        final int queryLength = chosung.length();
        if (lastStart < 0) {
            return false;
        }
        for (int i = 0; i <= lastStart; i++) {
            int j = 0;
            for (; j < queryLength; j++) {
                char queryChar = chosung.charAt(j);
                boolean isInitial = false;
                for (char value : CHOSEONG) {
                    if (value == queryChar) {
                        isInitial = true;
                        break;
                    }
                }
                if (isInitial && ((text.charAt(i + j) >= '가' && text.charAt(i + j) <= '힣'))) {
                    // Complete syllables are laid out as initial*588 + medial*28 + final from '가'.
                    // Dividing by 21*28 therefore leaves the initial's index. For example, '나' is
                    // 1176 above '가', which gives 2 and so 'ㄴ'.
                    int index = (text.charAt(i + j) - '가') / (21 * 28);
                    if (CHOSEONG[index] != chosung.charAt(j)) {
                        break;
                    }
                } else {
                    if (text.charAt(i + j) != chosung.charAt(j)) {
                        break;
                    }
                }
            }
            if (j == queryLength) {
                return true;
            }
        }
        return false;
    }
}
