/*
 * Rewrites Unicode Myanmar text into Zawgyi order one consonant cluster at a time. convert scans
 * left to right; at a consonant it gathers a preceding kinzi, a stacked consonant, any medials and
 * a following vowel sign E. It then writes them in a fixed Zawgyi order and resumes after the
 * cluster. Any other character is copied through map alone.
 */
package com.ixdadex.busapp.util;

/**
 * Converts Myanmar text from Unicode to its Zawgyi form, which the Zawgyi locale ("ZA") shows.
 * Zawgyi stores text in visual order: the vowel sign E and the medial RA come before the consonant
 * they follow in Unicode, stacked consonants and kinzi are glyphs of their own, and the asat and
 * the medials sit at other code points.
 */
public class FontConverter {

    /** Consonants that can stand under a virama, and their Zawgyi stacked glyphs at the same index. */
    private static final String STACK_FROM = "\u1000\u1001\u1002\u1003\u1005\u1006\u1007\u1008\u100B\u100C\u100F\u1010\u1011\u1012\u1013\u1014\u1015\u1016\u1017\u1018\u1019\u101C";
    /**
     * Parallel to STACK_FROM: a consonant's index there picks its glyph here, so both strings must
     * keep the same length and order.
     */
    private static final String STACK_TO = "\u1060\u1061\u1062\u1063\u1065\u1066\u1068\u1069\u106C\u106D\u1070\u1071\u1073\u1075\u1076\u1077\u1078\u1079\u107A\u107B\u107C\u1085";

    private static final String KINZI = "\u1004\u103A\u1039";

    private static boolean isConsonant(char c) {
        return c >= '\u1000' && c <= '\u1021';
    }

    /** Code points that Zawgyi keeps elsewhere; every other character stays as it is. */
    private static char map(char c) {
        // Only sees characters outside a consonant cluster, such as a medial with no consonant
        // before it.
        switch (c) {
            case '\u103A': return '\u1039';
            case '\u103B': return '\u103A';
            case '\u103C': return '\u103B';
            case '\u103D': return '\u103C';
            case '\u103E': return '\u103D';
            case '\u103F': return '\u1086';
            default: return c;
        }
    }

    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            // kinzi (NGA, asat, virama) is written after the consonant that it stands on
            boolean kinzi = text.startsWith(KINZI, i) && i + 3 < text.length() && isConsonant(text.charAt(i + 3));
            if (kinzi) {
                i += 3;
            }
            char consonant = text.charAt(i);
            if (!isConsonant(consonant)) {
                out.append(map(consonant));
                i++;
                continue;
            }
            int j = i + 1;
            char stacked = 0;
            // Needs both the virama and a listed consonant after it; a virama before any other
            // character stays in place and goes through map later.
            if (j + 1 < text.length() && text.charAt(j) == '\u1039' && STACK_FROM.indexOf(text.charAt(j + 1)) >= 0) {
                stacked = STACK_TO.charAt(STACK_FROM.indexOf(text.charAt(j + 1)));
                j += 2;
            }
            boolean ya = false, ra = false, wa = false, ha = false, e = false;
            // Medials only set flags, so a repeated medial collapses into one and their input
            // order is lost; the output order is fixed below.
            for (; j < text.length() && text.charAt(j) >= '\u103B' && text.charAt(j) <= '\u103E'; j++) {
                char medial = text.charAt(j);
                ya |= medial == '\u103B';
                ra |= medial == '\u103C';
                wa |= medial == '\u103D';
                ha |= medial == '\u103E';
            }
            // Only an E right after the medials, or right after the consonant, is moved in front.
            if (j < text.length() && text.charAt(j) == '\u1031') {
                e = true;
                j++;
            }
            // Example: consonant, U+103C, U+1031 comes out as U+1031, U+103B, consonant.
            if (e) {
                out.append('\u1031');
            }
            if (ra) {
                out.append('\u103B');
            }
            out.append(consonant);
            if (stacked != 0) {
                out.append(stacked);
            }
            if (ya) {
                out.append('\u103A');
            }
            if (wa && ha) {
                out.append('\u108A');
            } else if (wa) {
                out.append('\u103C');
            } else if (ha) {
                out.append('\u103D');
            }
            if (kinzi) {
                out.append('\u1064');
            }
            i = j;
        }
        return out.toString();
    }
}
