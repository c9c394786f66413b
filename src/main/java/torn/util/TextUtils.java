/*
 * Static string helpers for counting, removing, splitting, joining, capitalizing, shortening and
 * replacing text. Each scans with indexOf, lastIndexOf or charAt. The split methods count
 * separators first to size their result. The replace methods throw IllegalArgumentException for an
 * empty search string and return the input unchanged when it does not occur.
 */
package torn.util;

public class TextUtils {

    /**
     * Starts at the last occurrence and scans down to index 0, so characters after it are never
     * visited.
     */
    public static int countChars (String text, char ch) {
	int count = 0;
	for (int n = text.lastIndexOf(ch); n >= 0; --n) {
	    if (text.charAt(n) == ch)
		++count;
	}
	return count;
    }

    /**
     * Counts non-overlapping matches left to right; for example, "aa" occurs 2 times in "aaaa".
     */
    public static int countStrings (String text, String substring) {
	int count = 0, subLen = substring.length();
	int fromIndex = 0;

	while (true) {
	    int foundAt = text.indexOf (substring, fromIndex);
	    if (foundAt == -1)
		break;
	    ++count;
	    fromIndex = foundAt + subLen;
	}
	return count;
    }

    /**
     * Returns the same instance when ch is absent, otherwise a copy with every ch removed; for
     * example, "a-b-c" without '-' gives "abc".
     */
    public static String removeChars (String text, char ch) {
	int first = text.indexOf (ch);
	if (first == -1)
	    return text;
	int n = 0, len = text.length();
	char []newChars = new char [len];
	for (int i=0; i < len; ) {
	    if (i == first) {
		++i;
		continue;
	    }
	    if (text.charAt(i) != ch)
		newChars[n++] = text.charAt(i);
	    ++i;
	}
	return new String (newChars, 0, n);
    }

    /**
     * Every character that occurs anywhere in exceptions is dropped from the result.
     */
    public static String removeChars (String text, String exceptions) {
	int len = text.length(), n = 0;
	char []newChars = new char [len];
	for (int i=0; i < len; ++i) {
	    char ch = text.charAt(i);
	    if (exceptions.indexOf(ch) == -1)
		newChars[n++] = ch;
	}
	return new String (newChars, 0, n);
    }

    /**
     * The array is sized as separator count plus one, so empty fields are kept: "a,,b" gives ["a",
     * "", "b"], and ",a" gives ["", "a"]. Text without a separator comes back as a one-element
     * array.
     */
    public static String [] split (String text, char separator) {
	String []array = new String [countChars(text, separator) + 1];
	if (array.length == 1) {
	    array[0] = text;
	    return array;
	}
	int n = 0, fromIndex = 0, toIndex = 0, foundAt;
	int len = text.length();
	for (; true; ) {
	    foundAt = text.indexOf (separator, fromIndex);
	    if (foundAt == -1)
		break;
	    array[n++] = text.substring (fromIndex, foundAt);
	    fromIndex = foundAt + 1;
	}
	array[n++] = text.substring (fromIndex, len);
	return array;
    }

    /**
     * Works like the char version, with matches found non-overlapping as in countStrings.
     */
    public static String [] split (String text, String delim) {
	String []array = new String [countStrings(text, delim) + 1];
	if (array.length == 1) {
	    array[0] = text;
	    return array;
	}
	int n = 0, fromIndex = 0, toIndex = 0, foundAt, delimLen = delim.length();
	int len = text.length();
	for (; true; ) {
	    foundAt = text.indexOf (delim, fromIndex);
	    if (foundAt == -1)
		break;
	    array[n++] = text.substring (fromIndex, foundAt);
	    fromIndex = foundAt + delimLen;
	}
	array[n++] = text.substring (fromIndex, len);
	return array;
    }

    /**
     * Null elements become empty fields but still get their delimiters; for example, {"a", null,
     * "b"} with '-' gives "a--b".
     */
    public static String join (Object []list, char delim) {
	int len = list.length;
	if (len == 0)
	    return "";
	StringBuffer sb = new StringBuffer();
	if (list[0] != null)
	    sb.append (list[0].toString());
	for (int i=1; i < len; ++i) {
	    sb.append (delim);
	    if (list[i] != null)
		sb.append (list[i].toString());
	}
	return sb.toString();
    }

    public static String join (Object []list, String delim) {
	int len = list.length;
	if (len == 0)
	    return "";
	StringBuffer sb = new StringBuffer();
	if (list[0] != null)
	    sb.append (list[0].toString());
	for (int i=1; i < len; ++i) {
	    sb.append (delim);
	    if (list[i] != null)
		sb.append (list[i].toString());
	}
	return sb.toString();
    }

    /**
     * Returns the same instance when the first character is already upper case or has no
     * upper-case form.
     */
    public static String capitalize (String text) {
	if (text.length() == 0)
	    return text;
	else {
	    char ch = text.charAt (0);
	    char upper = Character.toUpperCase(ch);
	    if (ch == upper)
		return text;
	    else {
		char []chars = text.toCharArray();
		chars[0] = upper;
		return new String (chars);
	    }
	}
    }

    public static String uncapitalize (String text) {
	if (text.length() == 0)
	    return text;
	else {
	    char ch = text.charAt (0);
	    char lower = Character.toLowerCase(ch);
	    if (ch == lower)
		return text;
	    else {
		char []chars = text.toCharArray();
		chars[0] = lower;
		return new String (chars);
	    }
	}
    }

    /**
     * From a limit of 10 upward, the result ends in "..." within the limit; for example, maxLen 10
     * keeps 7 characters plus the dots. Smaller limits just cut the text.
     */
    public static String shortenText (String text, int maxLen) {
	if (text.length() <= maxLen)
	    return text;
	else {
	    if (maxLen >= 10)
		return text.substring(0, maxLen-3) + "...";
	    else
		return text.substring(0, maxLen);
	}
    }

    /**
     * Replaces non-overlapping matches left to right. The search resumes after each match in the
     * original text, so replacement text is never rescanned. n marks the end of the part already
     * copied, and the original instance is returned when nothing matches.
     */
    public static String replaceAll (String text, final String substring, final String replacement) {
	int substrLen = substring.length(), textLen = text.length();
	if (substrLen == 0)
	    throw new IllegalArgumentException ("Cannot replace empty substring");
	else if (substrLen > textLen)
	    return text;

	StringBuffer sb = null;
	int fromIndex = 0, n = 0;

	while (true) {
	    int foundAt = text.indexOf (substring, fromIndex);
	    if (foundAt == -1 || foundAt + substrLen > textLen) {
		if (n == 0)
		    return text;
		break;
	    }
	    if (sb == null)
		sb = new StringBuffer (textLen);
	    if (foundAt > n)
		sb.append (text.substring(n, foundAt));
	    sb.append (replacement);
	    fromIndex = foundAt + substrLen;
	    n = fromIndex;
	}
	if (textLen > n)
	    sb.append (text.substring (n, textLen));
	return sb.toString();
    }

    public static String replaceFirst (String text, final String substring, final String replacement) {
	int substrLen = substring.length(), textLen = text.length();
	if (substrLen == 0)
	    throw new IllegalArgumentException ("Cannot replace empty substring");
	else if (substrLen > textLen)
	    return text;

	int foundAt = text.indexOf(substring);
	if (foundAt == -1)
	    return text;

	// Exact final length, since exactly one match is replaced.
	StringBuffer sb = new StringBuffer (textLen - substrLen + replacement.length());

	if (foundAt > 0)
	    sb.append (text.substring(0, foundAt));
	sb.append (replacement);
	if (foundAt + substrLen < textLen)
	    sb.append (text.substring (foundAt + substrLen, textLen));
	return sb.toString();
    }

    /**
     * Works like replaceFirst, but replaces the last match.
     */
    public static String replaceLast (String text, final String substring, final String replacement) {
	int substrLen = substring.length(), textLen = text.length();
	if (substrLen == 0)
	    throw new IllegalArgumentException ("Cannot replace empty substring");
	else if (substrLen > textLen)
	    return text;

	int foundAt = text.lastIndexOf(substring);
	if (foundAt == -1)
	    return text;

	StringBuffer sb = new StringBuffer (textLen - substrLen + replacement.length());

	if (foundAt > 0)
	    sb.append (text.substring(0, foundAt));
	sb.append (replacement);
	if (foundAt + substrLen < textLen)
	    sb.append (text.substring (foundAt + substrLen, textLen));
	return sb.toString();
    }

}
