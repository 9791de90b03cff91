/*
 * Turns Persian and Arabic text into contextual letter forms and a display order for drawing. init
 * fills the static letter map, the left-disconnect set and the compiled patterns that
 * reshapeString and reshapeNumbers read, so init must run first; with true it compiles only the
 * digit pattern and leaves the other patterns null. reshapeString picks each letter's isolated,
 * final, initial or medial code from its neighbours and can turn ASCII digits into Persian ones.
 * It then splits the result at script boundaries to reverse or reorder the pieces. reshapeNumbers
 * only swaps ASCII digits for Persian digits in place.
 */
package com.lannedor.billpay.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PersianReshaper
{

    /**
     * Keyed by the first column of each CharMap row and looked up with char values widened to int;
     * a char with no entry is passed through unshaped.
     */
    static HashMap<Integer, Letter> letters = new HashMap<Integer, Letter>();

    /**
     * Codes after which the next letter cannot join, so that letter takes its isolated or initial
     * form instead of final or medial.
     */
    static HashSet<Integer> leftDisconnectLetters = new HashSet<Integer>();

    static Pattern patternReorderWords;

    static Pattern patternReverseNums;

    static Pattern patternDigitnAscii;

    static Pattern patternPersian;

    static Pattern patternStartPersian;

    static Pattern patternNumbers;

    // letter, isolated, final, initial, medial forms
    static int[][] CharMap = { { 0x0622, 0xFE81, 0xFE82, 0xFE81, 0xFE82 },// alef madde
            {1571, 65155, 65156, 65155, 65156},// alef
            {1572, 65157, 65158, 65157, 65158},// db waw
            {1573, 65159, 65160, 65159, 65160},// alef
            {1574, 65161, 65162, 65163, 65164},// db yeh
            {1575, 65165, 65166, 0x0627, 65166},// alef
            {1576, 65167, 65168, 65169, 65170},// db be
            {1577, 65171, 65172, 65171, 65172},// teh marbuta
            {1578, 65173, 65174, 65175, 65176},// db teh
            {1579, 65177, 65178, 65179, 65180},// db the
            {1580, 65181, 65182, 65183, 65184},// db jim
            {1581, 65185, 65186, 65187, 65188},// db h
            {1582, 65189, 65190, 65191, 65192},// db kh
            {1583, 65193, 65194, 0x062F, 65194},// dal
            {1584, 65195, 65196, 65195, 65196},// zal
            {1585, 65197, 65198, 65197, 65198},// ra
            {1586, 65199, 65200, 65199, 65200},// zeen
            {1587, 65201, 65202, 65203, 65204},// db seen
            {1588, 65205, 65206, 65207, 65208},// db sheen
            {1589, 65209, 65210, 65211, 65212},// db sad
            {1590, 65213, 65214, 65215, 65216},// db zad
            {1591, 65217, 65218, 65219, 65220},// db ta
            {1592, 65221, 65222, 65223, 65224},// db za
            {1593, 65225, 65226, 65227, 65228},// db ain
            {1594, 65229, 65230, 65231, 65232},// db gain
            {1601, 65233, 65234, 65235, 65236},// db fa
            {1602, 65237, 65238, 65239, 65240},// db gaf
            {1603, 65241, 65242, 65243, 65244},// db k
            {1604, 65245, 65246, 65247, 65248},// db l
            {1605, 65249, 65250, 65251, 65252},// db m
            {1606, 65253, 65254, 65255, 65256},// db n
            {1607, 65257, 65258, 65259, 65260},// db h
            {1608, 65261, 65262, 65261, 65262},// waw
            {1610, 65265, 65266, 65267, 65268},// db ye
            // added letters
            {1662, 64342, 64343, 64344, 64345},// pe
            {1670, 64378, 64379, 64380, 64381},// che
            {1688, 64394, 64395, 64394, 64395},// ze baa nogteh
            {1705, 65241, 65242, 65243, 65244},// kaf
            {1711, 64402, 64403, 64404, 64405},// gaf
            {1740, 65265, 65266, 65267, 65268},// ye
            {65269, 65269, 65270, 65269, 65270},// lam alef
            {65271, 65271, 65272, 65271, 65272},// lam alef hamza
            {65273, 65273, 65274, 65273, 65274},// lam alef madde
            {65275, 65275, 65276, 65275, 65276}// lam alef

    };

    /**
     * Copied into leftDisconnectLetters by init; space is included so a letter after a space
     * starts a new joined run.
     */
    static int[] CharLeftDisconnect = { 1570, 1571, 1572, 1573, 1575, 1577, 1583, 1584, 1585, 1586, 1608, 1688,// LeftDisconnect
            // letters
            65269, 65271, 65273, 65275,// lam (r)alef
            0x0020 // space
    };


    /**
     * Passing false fills both lookup tables and compiles every pattern, which reshapeString
     * needs; passing true compiles only patternNumbers, which is enough for reshapeNumbers.
     */
    public static void init(boolean onlyNumbersPattern)
    {
        if (!onlyNumbersPattern)
        {
            letters.clear();
            for (int i = 0; i < CharMap.length; i++)
            {
                letters.put(CharMap[i][0], new Letter(CharMap[i][0], CharMap[i][1], CharMap[i][2], CharMap[i][3], CharMap[i][4]));
            }

            leftDisconnectLetters.clear();
            for (int i : CharLeftDisconnect)
            {
                leftDisconnectLetters.add(i);
            }


            patternReorderWords = Pattern.compile(REGEX_SPLIT_FOR_REORDER_WORDS);

            patternReverseNums = Pattern.compile(REGEX_SPLIT_FOR_REVERSE_NUMS);

            patternDigitnAscii = Pattern.compile(REGEX_DIGIT_N_ASCII);

            patternPersian = Pattern.compile(REGEX_PERSIAN);

            patternStartPersian = Pattern.compile(REGEX_START_PERSIAN);

        }

        patternNumbers = Pattern.compile(REGEX_NUMBERS);
    }

    /**
     * Zero-width split points at each switch, in either direction, between an Arabic-range,
     * comma-to-period or whitespace character and a Latin-1 symbol or Persian digit. No characters
     * are consumed, so concatenating the parts rebuilds the text.
     */
    final static String REGEX_SPLIT_FOR_REORDER_WORDS = "(?<=[\\u0600-\\u06EF\\u06FA-\\uFFFF\\u002C-\\u002E]|\\s)(?=[\\u0021-\\u002B\\u002D-\\u00FF\\u06F0-\\u06F9])|(?<=[\\u0021-\\u002B\\u002D-\\u00FF\\u06F0-\\u06F9])(?=[\\u0600-\\u06EF\\u06FA-\\uFFFF\\u002C-\\u002E]|\\s)";

    /**
     * Zero-width split between a letter or whitespace and an ASCII or Persian digit, in either
     * direction, so each run of digits becomes its own part.
     */
    final static String REGEX_SPLIT_FOR_REVERSE_NUMS = "(?<=\\p{L}|\\s)(?=[۰-۹]|\\d)|(?<=[۰-۹]|\\d)(?=\\p{L}|\\s)";

    /**
     * find() succeeds on any part holding at least one Latin-1 symbol or Persian digit; the
     * reordering loop keeps such parts as written.
     */
    final static String REGEX_DIGIT_N_ASCII = "\\s*([\\u0021-\\u00FF\\u06F0-\\u06F9]+)\\s*";

    /**
     * find() succeeds if any character is at or above U+0600, which is how reshapeString detects
     * text it has to shape.
     */
    final static String REGEX_PERSIAN = "\\s*[\u0600-\uFFFF]+";

    final static String REGEX_START_PERSIAN = "\\s*[\\u0600-\\uFFFF]+.*";

    final static String REGEX_NUMBERS = "[0-9]";


    public static String reshapeString(String content, boolean isReshapeLetters, boolean isReshapeNumbers,
                                       boolean isReorderWords)
    {

        // Null or empty input gives an empty string, not null.
        if (TextUtils.isEmpty(content))
            return "";


        Matcher matchCheckPersian = patternPersian.matcher(content);
        // Text with no character at or above U+0600 is returned unchanged, skipping all shaping.
        if (!matchCheckPersian.find())
        {
            return content;
        }

        String result = null;

        int len = content.length();
        StringBuffer strBuffReshaped = new StringBuffer(len);

        Letter prevLet = null;
        Letter currLet;
        Letter nextLet;
        int currCh;
        int index = 0;
        // Read from the shared PersianText instance; it decides digit conversion and the direction
        // parts are walked when reordering.
        boolean isRtlCase = PersianText.Instance.RTL;
        while (index < len)
        {

            currCh = content.charAt(index);

            currLet = letters.get(currCh);
            // The following character decides whether the current letter joins forward; at the
            // last index there is none, so the letter can only be isolated or final.
            nextLet = (index != len - 1 ? letters.get((int) content.charAt(index + 1)) : null);

            if (currLet == null)
            {
                // A non-letter passes through, except that in RTL mode an ASCII digit becomes its
                // Persian digit, e.g. '3' gives 3 + 0x6F0 = 0x6F3.
                if (isRtlCase && currCh >= '0' && currCh <= '9')
                {
                    currCh = (currCh - '0');
                    currCh = (char) (currCh + 0x6F0); // +(6F0-0030)
                }
            }
            else if (nextLet == null)
            {
                // Nothing joins after this letter: it is isolated when the previous character is
                // not a mapped letter or does not connect forward, otherwise final.
                if (prevLet == null || leftDisconnectLetters.contains(prevLet.let))
                {
                    currCh = (char) currLet.iso;
                }
                else
                {
                    currCh = (char) currLet.fin;
                }
            }
            else
            {
                // A letter follows: initial when nothing connects from the right, otherwise
                // medial.
                if (prevLet == null || leftDisconnectLetters.contains(prevLet.let))
                {
                    currCh = (char) currLet.init;
                }
                else
                {
                    currCh = (char) currLet.med;
                }
            }

            strBuffReshaped.append((char) currCh);
            // prevLet becomes null after any unmapped character such as a space or digit, so the
            // next letter is treated as starting a word.
            prevLet = currLet;

            index++;
        }


        // Parts are walked last to first in RTL and first to last otherwise; a part matching
        // patternDigitnAscii is kept as written, and every other part is reversed character by
        // character.
        if (isReshapeLetters)
        {
            String[] word = patternReorderWords.split(strBuffReshaped.toString()); // parts
            StringBuffer strbuffRet = new StringBuffer(strBuffReshaped.length());
            if (isRtlCase)
            {
                index = word.length - 1;
            }
            else
            {
                index = 0;
            }
            while ((isRtlCase ? (index >= 0) : (index < word.length)))
            {
                Matcher matchern = patternDigitnAscii.matcher(word[index]);
                if (matchern.find())
                    strbuffRet.append(word[index]);
                else
                    strbuffRet.append(new StringBuffer(word[index]).reverse());
                index = (isRtlCase ? (index - 1) : (index + 1));
            }
            result = strbuffRet.toString();

        }
        else if (isRtlCase && isReshapeNumbers)
        {
            // Only parts that start with a Persian digit are reversed, e.g. ۱۲۳ becomes ۳۲۱; in
            // RTL mode the loop above has already turned ASCII digits into Persian ones.
            String[] word = patternReverseNums.split(strBuffReshaped.toString()); // parts
            StringBuffer strbuffRet = new StringBuffer(strBuffReshaped.length());
            for (String aWord : word)
            {
                char ch = aWord.charAt(0);
                if ((ch >= '۰' && ch <= '۹'))
                    strbuffRet.append(new StringBuffer(aWord).reverse());
                else
                    strbuffRet.append(aWord);
            }
            result = strbuffRet.toString();
        }
        else if (isRtlCase && !isReshapeLetters && isReorderWords)
        {
            // Reached only when isReshapeLetters is false; it reverses the order of the parts but
            // leaves each part's characters in place.
            String[] word = patternReorderWords.split(strBuffReshaped.toString()); // parts
            StringBuffer strbuffRet = new StringBuffer(strBuffReshaped.length());
            for (int temp = word.length - 1; temp >= 0; temp--)
            {
                strbuffRet.append(word[temp]);
            }
            result = strbuffRet.toString();
        }
        else
        {
            // With no reordering option in effect, the shaped text is returned in logical order.
            result = strBuffReshaped.toString();
        }


        return result;
    }

    /**
     * Each ASCII digit is swapped for the Persian digit of the same value, e.g. '7' gives 7 +
     * 0x06F0 = 0x06F7. Positions never shift because each replacement is a single char.
     * patternNumbers must already be compiled by init.
     */
    public static String reshapeNumbers(String result)
    {
        Matcher matchernNumbers = patternNumbers.matcher(result);
        if (matchernNumbers.find())
        {

            StringBuilder strber = new StringBuilder(result);

            do
            {
                int pos = matchernNumbers.start();
                char chDiff = (char) (result.charAt(pos) - '0');
                strber.setCharAt(pos, (char) (chDiff + '\u06F0'));
            } while (matchernNumbers.find());


            result = strber.toString();
        }
        return result;
    }

    /**
     * Holds one letter's base code and its four positional forms, each stored as an int code unit.
     */
    static class Letter
    {
        public int let;
        public int fin;
        public int med;
        public int iso;
        public int init;

        public Letter()
        {
        }

        /**
         * Parameter order follows the CharMap columns: base, isolated, final, initial, medial.
         */
        public Letter(int let, int iso, int fin, int init, int med)
        {
            this.let = let;
            this.iso = iso;
            this.fin = fin;
            this.init = init;
            this.med = med;
        }
    }
}
