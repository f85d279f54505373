package app.image;

/**
 * Only the first character of each word changes; all other characters keep their case.
 */
public class WordCapitalizer {

    /**
     * Capitalizes all the delimiter separated words in a String. Only the
     * first letter of each word is changed.
     * <p>
     * The delimiters represent a set of characters understood to separate words. The
     * first string character and the first non-delimiter character after a
     * delimiter will be capitalized.
     * <p>
     * A <code>null</code> input String returns <code>null</code>.
     * Capitalization uses the Unicode title case, normally equivalent to
     * upper case.
     * <p>
     * <pre>
     * WordCapitalizer.capitalizeWordsWithDelimiters(null, *)            = null
     * WordCapitalizer.capitalizeWordsWithDelimiters("", *)              = ""
     * WordCapitalizer.capitalizeWordsWithDelimiters(*, new char[0])     = *
     * WordCapitalizer.capitalizeWordsWithDelimiters("i am FINE", null)  = "I Am FINE"
     * WordCapitalizer.capitalizeWordsWithDelimiters("i aM.fine", {'.'}) = "I aM.Fine"
     * </pre>
     *
     * @param str        the String to capitalize, may be null
     * @param delimiters set of characters to determine capitalization, null means
     *                   whitespace
     * @return capitalized String, <code>null</code> if null String input
     * @see #capitalizeWords(String)
     */
    public static String capitalizeWordsWithDelimiters(String str, char[] delimiters) {
        // -1 marks null delimiters (whitespace mode), which keeps it apart from an empty array. An
        // empty array returns str unchanged.
        int delimLen = (delimiters == null ? -1 : delimiters.length);
        if (str == null || str.length() == 0 || delimLen == 0) {
            return str;
        }
        int strLen = str.length();
        // Each char maps to exactly one char, so the output length always equals the input length.
        StringBuffer buffer = new StringBuffer(strLen);
        // Starting true capitalizes the first character even with no leading delimiter. Runs of
        // delimiters keep it true, so "a  b" gives "A  B".
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);
            if (isDelimiter(ch, delimiters)) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Title case differs from upper case for digraph characters: the single char "dž"
                // becomes "Dž", not "DŽ". Surrogate halves are returned unchanged, so letters
                // outside the BMP stay as they are.
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    /**
     * <p>Checks if the character is a delimiter.</p>
     *
     * @param ch         the character to check
     * @param delimiters the delimiters to use, null means whitespace
     * @return true if it is a delimiter
     */
    private static boolean isDelimiter(char ch, char[] delimiters) {
        if (delimiters == null) {
            return Character.isWhitespace(ch);
        }
        for (char delimiter : delimiters) {
            if (ch == delimiter) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>Capitalizes all the whitespace separated words in a String.
     * Only the first letter of each word is changed.</p>
     * <p>
     * <p>Whitespace is defined by {@link Character#isWhitespace(char)}.
     * A <code>null</code> input String returns <code>null</code>.
     * Capitalization uses the Unicode title case, normally equivalent to
     * upper case.</p>
     * <p>
     * <pre>
     * WordCapitalizer.capitalizeWords(null)  = null
     * WordCapitalizer.capitalizeWords("")    = ""
     * WordCapitalizer.capitalizeWords("i am FINE") = "I Am FINE"
     * </pre>
     *
     * @param str the String to capitalize, may be null
     * @return capitalized String, <code>null</code> if null String input
     */
    public static String capitalizeWords(String str) {
        return capitalizeWordsWithDelimiters(str, null);
    }
}
