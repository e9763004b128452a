package com.welrefen.driving.daily.helper.utils;

public final class ChosungMatcher {
    private static final char[] CHOSEONG = {'ㄱ','ㄲ','ㄴ','ㄷ','ㄸ','ㄹ','ㅁ','ㅂ','ㅃ',
            'ㅅ','ㅆ','ㅇ','ㅈ','ㅉ','ㅊ','ㅋ','ㅌ','ㅍ','ㅎ'};

    /**
     * Substring match in which a query consonant from CHOSEONG matches any syllable starting with
     * it, while other characters must match exactly. An empty query matches any text.
     */
    public static boolean matchesChosung(String text, String chosung) {
        int spn = text.length() - chosung.length();
        final int csl = chosung.length();
        if (spn < 0) {
            return false;
        }
        for (int i = 0; i <= spn; i++) {
            int j = 0;
            for (; j < csl; j++) {
                char charAt = chosung.charAt(j);
                boolean exists = false;
                for (char value : CHOSEONG) {
                    if (value == charAt) {
                        exists = true;
                        break;
                    }
                }
                if (exists && ((text.charAt(i + j) >= '가' && text.charAt(i + j) <= '힣'))) {
                    // Each initial covers 21 × 28 = 588 syllables. For example, '한' is 10588 past
                    // '가', and 10588 / 588 = 18, which is 'ㅎ'.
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
            if (j == csl) {
                return true;
            }
        }
        return false;
    }
}
