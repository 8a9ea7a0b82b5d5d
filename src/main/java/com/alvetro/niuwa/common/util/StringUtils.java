/*
 * Static string helpers: regex validation and extraction built on the pattern constants declared
 * in the class, charset and URL conversion, MD5 hashing to hex, millisecond duration formatting,
 * nonce removal from URLs, joining and splitting around the _DIV_ separator, and listing non-empty
 * files under an external-storage folder. Patterns are compiled on each call, and no state is kept
 * between calls.
 */
package com.alvetro.niuwa.common.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.EmptyFileFilter;

public class StringUtils {
    public static final String TAG = StringUtils.class.getSimpleName();

    public static String removeNonAlpha(String alph) {
        return alph.replaceAll(NON_ALPHA_REGEX, "");
    }

    public static boolean isDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        Pattern p = Pattern.compile(DIGITS_REGEX);
        Matcher m = p.matcher(str);
        // DIGITS_REGEX is anchored at both ends, so find succeeds only when every character is
        // 0-9: "123" gives true, "12a" gives false, and the empty case was already rejected above.
        return  m.find();
    }

    public static String removeNonLatin1(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Every character above \xff is dropped, so "café€" becomes "café"; null or empty
            // input comes back unchanged.
            str = str.replaceAll(NON_LATIN1_REGEX, "");
        }
        return str;
    }

    public static String format(String formatStr, Object... args) {
        String newMsg = String.format(formatStr, args);
        return newMsg;
    }

    public static String toUtf8(String str) throws UnsupportedEncodingException {
        return convertCharset(str, Charsets.UTF_8);
    }

    public static String convertCharset(String str, String charset) throws UnsupportedEncodingException {
        // Reinterprets text whose bytes were decoded as ISO-8859-1: getBytes recovers one byte per
        // char, then new String decodes those bytes with the given charset; chars above \xff turn
        // into '?' bytes first.
        byte[] strBytes = str.getBytes(Charsets.ISO_8859_1);
        return new String(strBytes, charset);
    }

    public static boolean isValidEmail(String emailAddress) {
        Pattern p = Pattern.compile(EMAIL_REGEX);
        Matcher m = p.matcher(emailAddress);
        boolean validEmail = m.find();
        Pattern patternEmailChinese = Pattern.compile(CHINESE_REGEX);
        Matcher emailchinese = patternEmailChinese.matcher(emailAddress);
        // Any character in the CHINESE_REGEX range anywhere in the input rejects the address, even
        // if the email pattern matched.
        return validEmail && !emailchinese.find();
    }

    public static boolean isValidPassword(String password) {
        // The pattern is anchored, so the whole password must be 6 to 20 characters, each a word
        // character or one of the listed symbols; a space makes it fail.
        Pattern pattern = Pattern.compile(PASSWORD_REGEX);
        Matcher matcher = pattern.matcher(password);
        return matcher.find();
    }

    public static boolean isValidPhone(String phoneNumber) {
        // Accepts exactly 11 digits starting with 1, e.g. "13800000000".
        Pattern pattern = Pattern.compile(PHONE_REGEX);
        Matcher matcher = pattern.matcher(phoneNumber);
        return matcher.find();
    }

    public static boolean isValidVerifyCode(String verifyCode) {
        // Accepts exactly four digits and nothing else.
        Pattern pattern = Pattern.compile(VERIFY_CODE_REGEX);
        Matcher matcher = pattern.matcher(verifyCode);
        return matcher.find();
    }

    public static String extractVerifyCode(String smsContent) {
        if (TextUtils.isEmpty(smsContent)) {
            return "";
        }
        Pattern pattern = Pattern.compile(SMS_CODE_REGEX);
        Matcher matcher = pattern.matcher(smsContent);
        // The greedy .* before the group makes it capture the last four digits that fit, so a
        // trailing "123456" yields "3456". The marker and the digits must be on one line, because
        // . does not match line breaks.
        if (matcher.find() && matcher.groupCount() >= 1) {
            return matcher.group(1);
        }
        return "";
    }

    public static String extractFirstNumber(String data) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            // Only the first digit run is returned: "a12b34" gives "12", and input with no digits
            // gives "".
            return matcher.group();
        }
        return "";
    }

    public static String extractChinese(String str_in) {
        if (TextUtils.isEmpty(str_in)) {
            return "";
        }
        Pattern pat = Pattern.compile(CHINESE_REGEX);
        Matcher m = pat.matcher(str_in);
        // Only the first contiguous run in the CHINESE_REGEX range is returned; later runs are
        // ignored.
        if (m.find()) {
            return m.group();
        } else {
            return "";
        }
    }

    public static String md5Key(String key) {
        String cacheKey;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII keys the digest depends
            // on it; the result is 32 lowercase hex characters.
            messageDigest.update(key.getBytes());
            cacheKey = toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException nave) {
            // The fallback is the decimal hashCode, which is shorter than a digest and can carry a
            // minus sign.
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    private static String toHexString(byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF stops sign extension: byte -1 would otherwise print as "ffffffff"
            // instead of "ff".
            final String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single hex digits so every byte takes two characters, e.g. 0x0a gives "0a", not
            // "a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public interface Charsets {
        String US_ASCII = "US-ASCII";
        String UTF_8 = "UTF-8";
        String GBK = "GBK";
        String ISO_8859_1 = "ISO-8859-1";
    }

    private static final String EMAIL_REGEX = "[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+";
    private static final String PASSWORD_REGEX = "^[\\w!@#\\$\\^\\&\\*\\(\\)\\-\\+=\\[\\]\\{\\};:'\"\\.,\\|\\?<>~`]{6,20}$";
    private static final String PHONE_REGEX = "^1\\d{10}$";
    private static final String VERIFY_CODE_REGEX = "^\\d{4}$";
    private static final String CHINESE_REGEX = "[\u4e00-\u9fa5]+";
    private static final String SMS_CODE_REGEX = ".*\u793a\u4f8b\u4e50\u56ed.*(\\d{4}).*";

    public static String formatDuration(long time) {
        String durationStr;
        if (time > 0) {
            // time is in milliseconds: 3725000 gives 3725 s, that is 1 h 2 min 5 s, "01:02:05",
            // while 65000 gives "01:05" because the hour field is dropped below one hour.
            int totalSeconds = (int) (time / 1000);
            int seconds = totalSeconds % 60;
            int minutes = (totalSeconds / 60) % 60;
            int hours = totalSeconds / 3600;
            if (hours > 0) {
                durationStr = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            } else {
                durationStr = String.format("%02d:%02d", minutes, seconds);
            }
        } else {
            // Zero and negative durations both show "00:00".
            durationStr = "00:00";
        }
        return durationStr;
    }

    /**
     * URLEncoder writes a literal '+' in this form and writes a space as '+'.
     */
    public static final String ENCODED_PLUS = "%2B";

    public static String urlEncode(String originStr) {
        String encodedStr;

        try {
            encodedStr = URLEncoder.encode(originStr, Charsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            CrashReporter.logException(e);
            // On failure the input comes back unencoded, so the result alone does not show whether
            // encoding happened.
            encodedStr = originStr;
        }
        return encodedStr;
    }


    public static String urlDecode(String encodedStr) {
        String originStr;
        try {
            // URLDecoder turns '+' into a space, so a literal plus must arrive as ENCODED_PLUS.
            originStr = URLDecoder.decode(encodedStr, Charsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            CrashReporter.logException(e);
            originStr = encodedStr;
        }

        return originStr;
    }

    private static final String NON_LATIN1_REGEX = "[^\\x00-\\xff]";

    private static final String DIGITS_REGEX = "^[0-9]*$";

    private static final String NON_ALPHA_REGEX = "[^(A-Za-z)]";

    public static String normalizeUrl(String url) {
        // Removes each "?nonce=…" or "&nonce=…"; \w+ stops at the next '&'. The "|$" branch
        // matches only the empty end of the string, which is replaced with nothing.
        final String NONCE_REGEX = "(\\?|\\&){1}nonce=\\w+|$";
        String urlTemp = url.replaceAll(NONCE_REGEX, "");
        return replaceAmpersandWithQuestion(urlTemp);
    }

    private static String replaceAmpersandWithQuestion(String url) {
        boolean hasQuestion = url.contains("?");
        // The first '&' is promoted to '?' only when no '?' remains, so a URL that still has a '?'
        // keeps its query as it is.
        if (!hasQuestion) {
            if (url.contains("&")) {
                int firstAndIndex = url.indexOf("&");
                boolean hasQuestion2 = url.indexOf("?") != -1;
                if (!hasQuestion2) {
                    url = url.replaceFirst("&", "?");
                }
            }
        }
        return url;
    }

    private static final String DIV_SEPARATOR = "_DIV_";

    public static String joinList(ArrayList<String> list) {
        if (list == null) {
            return "";
        }
        return joinArray(list.toArray(new String[0]));
    }

    public static String joinArray(String[] array) {
        if (array == null) {
            throw new IllegalArgumentException("Null parameters.");
        }

        StringBuilder builder = new StringBuilder();
        // The separator goes only between items: ["a","b"] gives "a_DIV_b", an empty array gives
        // "", and a null element is written as "null".
        for (int i = 0; i < array.length; i++) {
            String str = array[i];
            builder.append(str);
            if (i < array.length - 1) {
                builder.append(DIV_SEPARATOR);
            }
        }

        return builder.toString();
    }


    public static ArrayList<String> splitList(String str) {
        if (str == null) {
            throw new IllegalArgumentException("Null parameters");
        }

        // String.split drops trailing empty strings, so "a_DIV_" splits to ["a"], while "" gives
        // [""].
        String[] array = str.split(DIV_SEPARATOR);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(array));
        return list;
    }

    public static int countOccurrences(String str, String sub) {
        if (isNullOrEmpty(str) || isNullOrEmpty(sub)) {
            return 0;
        }
        int count = 0, idx = 0;

        // Advancing by sub.length() counts matches that do not overlap: "aaaa" with "aa" gives 2.
        for (; (idx = str.indexOf(sub, idx)) != -1; idx += sub.length()) {
            count++;
        }

        return count;
    }

    public static boolean isNullOrEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static List<String> listCachedWebFiles() {
        List<String> arrayList = new ArrayList<String>();
        File file = new File(Environment.getExternalStorageDirectory(), "web-mobile");
        String absPath = file.getAbsolutePath();
        // Recurses from the "web-mobile" folder on external storage, keeping only non-empty files
        // and descending only into non-empty directories.
        Collection<File> files = FileUtils.listFiles(file, EmptyFileFilter.NOT_EMPTY, EmptyFileFilter.NOT_EMPTY);
        String rootPath = "";
        for (File f : files) {
            String path = f.getAbsolutePath();
            // Keeps the text after the first '0' and the character after it, e.g.
            // "/storage/emulated/0/web-mobile/a.js" gives "web-mobile/a.js".
            rootPath = path.substring(path.indexOf("0") + 2);
            arrayList.add(rootPath);
        }
        return arrayList;
    }

    public static String stripNonDigits(String text) {
        String filterTxt = "";
        if (!TextUtils.isEmpty(text)) {
            String regEx = "[^0-9]";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(text);
            // Every non-digit is removed: "+86 138-0000" becomes "861380000"; null or empty input
            // gives "".
            filterTxt = matcher.replaceAll("").trim();
        }
        return filterTxt;
    }
}
