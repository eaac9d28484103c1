package com.ralterix.utils;

import android.net.Uri;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Some frequently used string utilities.
 */
public class StringUtil {
    /**
     * Shared across threads. The find methods key patterns by regex plus "true" or "false", for
     * example "\\d+false". replaceAll keys them by the bare regex, replace by its quoted target.
     */
    private static final ConcurrentHashMap<String, Pattern> PATTERNS = new ConcurrentHashMap<String, Pattern>();

    /**
     * read String from InputStream
     *
     * @param in       stream to read
     * @param encoding charset name, or null for the default one
     * @return String
     */
    public static String readFromStream(InputStream in, String encoding) {
        if (in == null) {
            return "";
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String data = "";
        try {
            while (true) {
                // Reads one byte at a time and buffers the whole stream in memory. The stream is
                // left open for the caller to close.
                int input = in.read();
                if (input != -1)
                    out.write(input);
                else {
                    // A null encoding uses the platform default charset. An unknown charset name
                    // throws an IOException, so the result is "".
                    data = encoding == null ? out.toString() : out.toString(encoding);
                    break;
                }
            }
        } catch (IOException e) {
            // an empty string is returned on read errors
        }
        return data;
    }

    /**
     * read String from InputStream
     *
     * @param in stream to read
     * @return String
     */
    public static String readFromStream(InputStream in) {
        return readFromStream(in, null);
    }

    /**
     * Determines if a String is null or zero length.
     */
    public static boolean isNullOrEmpty(String str) {
        // The literal text "null" also counts as empty.
        return str == null || str.length() == 0 || str.equals("null");
    }

    /**
     * Replaces a null string with an empty string.
     */
    public static String validate(String str) {
        return str == null ? "" : str;
    }

    /**
     * Find the first matched string in src with regex. The first group
     * in regex will be used if any.
     */
    public static String findString(String regex, String src, boolean caseSensitive) {
        if (isNullOrEmpty(src)) {
            return "";
        }

        Pattern pattern;
        if (PATTERNS.containsKey(regex + caseSensitive)) {
            pattern = PATTERNS.get(regex + caseSensitive);
        } else {
            if (caseSensitive) {
                pattern = Pattern.compile(regex);
                PATTERNS.put(regex + "true", pattern);
            } else {
                pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                PATTERNS.put(regex + caseSensitive, pattern);
            }
        }

        Matcher matcher = pattern.matcher(src);
        if (matcher.find()) {
            // With a capturing group only group 1 is returned, so "id=(\\d+)" on "id=42" gives
            // "42".
            return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
        } else {
            return "";
        }
    }

    /**
     * @see #findString(String, String, boolean)
     */
    public static String findString(String regex, String src) {
        return findString(regex, src, false);
    }

    /**
     * Find all matched patterns in src. The first group will be used instead
     * if any.
     */
    public static ArrayList<String> findStrings(String regex, String src, boolean caseSensitive) {
        ArrayList<String> arrayList = new ArrayList<String>();

        if (isNullOrEmpty(src)) {
            return arrayList;
        }

        Pattern pattern;
        if (PATTERNS.containsKey(regex + caseSensitive)) {
            pattern = PATTERNS.get(regex + caseSensitive);
        } else {
            if (caseSensitive) {
                pattern = Pattern.compile(regex);
                PATTERNS.put(regex + caseSensitive, pattern);
            } else {
                pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                PATTERNS.put(regex + caseSensitive, pattern);
            }
        }

        Matcher matcher = pattern.matcher(src);
        // Each find resumes after the previous match, so matches never overlap.
        while (matcher.find()) {
            if (matcher.groupCount() > 0)
                arrayList.add(matcher.group(1));
            else
                arrayList.add(matcher.group());
        }
        return arrayList;
    }

    /**
     * @see #findStrings(String, String, boolean)
     */
    public static ArrayList<String> findStrings(String regex, String src) {
        return findStrings(regex, src, false);
    }

    /**
     * Replaces each substring of this string that matches the given regular
     * expression with the given replacement.
     *
     * @param src         String
     * @param regex       regular expression
     * @param replacement replacement string
     */
    public static String replaceAll(String src, String regex, String replacement) {
        Pattern pattern;
        if (PATTERNS.containsKey(regex)) {
            pattern = PATTERNS.get(regex);
        } else {
            pattern = Pattern.compile(regex);
            PATTERNS.put(regex, pattern);
        }

        Matcher matcher = pattern.matcher(src);
        return matcher.replaceAll(replacement);
    }

    /**
     * Replaces each substring of this string that matches the literal target
     * sequence with the specified literal replacement sequence.
     */
    public static String replace(String src, CharSequence target, CharSequence replacement) {
        String regex = Pattern.quote(target.toString());
        Pattern pattern;
        if (PATTERNS.containsKey(regex)) {
            pattern = PATTERNS.get(regex);
        } else {
            // Quoting makes metacharacters in target match as plain text. quoteReplacement keeps $
            // and \ in the replacement literal.
            pattern = Pattern.compile(regex);
            PATTERNS.put(regex, pattern);
        }

        Matcher matcher = pattern.matcher(src);
        return matcher.replaceAll(Matcher.quoteReplacement(replacement.toString()));
    }

    /**
     * 连接所有字符串
     */
    public static <T> String concat(String divider, T[] array) {
        StringBuilder sb = new StringBuilder();
        for (T t : array) {
            sb.append(t).append(divider);
        }

        // Drops the trailing divider. With "," and {a, b} the text "a,b," becomes "a,b". An empty
        // array gives "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - divider.length()) : "";
    }

    /**
     * 获取MD5字符串
     */
    public static String MD5(String pwd) {
        String digest = "";
        if (isNullOrEmpty(pwd)) {
            return digest;
        }

        try {
            MessageDigest alga = MessageDigest.getInstance("MD5");
            byte[] bytePwd = pwd.getBytes(Charset.forName("UTF-8"));
            byte[] md5Bytes = alga.digest(bytePwd);
            StringBuilder hexValue = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                int val = ((int) md5Byte) & 0xff;
                // Pads to two digits, so 0x0a becomes "0a" rather than "a".
                if (val < 16)
                    hexValue.append("0");
                hexValue.append(Integer.toHexString(val));
            }
            digest = hexValue.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    /**
     * 匹配前后空格转换（包括全角空格）
     *
     * @param str 输入字符
     * @return 返回已经去除前后空格的字符
     */
    public static String trim(String str) {
        int st = 0;
        int len = str.length();
        char[] val = str.toCharArray();

        // Treats every char up to ' ' and the full-width space U+3000 as blank. The same instance
        // is returned when nothing is trimmed.
        while ((st < len) && ((val[st] <= ' ') || (val[st] == '　'))) {
            st++;
        }
        while ((st < len) && ((val[len - 1] <= ' ') || (val[len - 1] == '　'))) {
            len--;
        }
        return ((st > 0) || (len < str.length())) ? str.substring(st, len) : str;
    }

    /**
     * 验证是否是邮箱
     */
    public static boolean isEmail(String email) {
        Pattern p = Pattern.compile("^[0-9a-zA-Z._+-]+@(([0-9a-zA-Z-]+)[.])+[a-zA-Z]{2,}$");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * 验证电话
     */
    public static boolean isPhone(String phone) {
        // Accepts only "010" followed by exactly eight digits, eleven digits in all.
        Pattern p = Pattern.compile("^010\\d{8}$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    public static CharSequence redString(String before, String redText, String after) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(before)
                .append("<font size=5 color=#ff0000>")
                .append(redText)
                .append("</font>")
                .append(after);
        // The inputs are not escaped, so any HTML markup in them is interpreted.
        return Html.fromHtml(stringBuffer.toString());
    }

    /**
     * 将Uri转成文件路径
     */
    public static String uriToFilePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        return Uri.decode(uri.toString().replaceAll("file://", ""));
    }


    /**
     * 获取随机的字符串
     *
     * @param numBytes 字符串长度
     */
    public static String generateRandomString(int numBytes) {
        // numBytes is the number of characters produced, each drawn from these 62.
        final String VALID_CHARACTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

        StringBuffer buf = new StringBuffer();
        Random rand = new Random();
        for (int i = 0; i < numBytes; i++) {
            buf.append(VALID_CHARACTERS.charAt(rand.nextInt(VALID_CHARACTERS.length())));
        }
        return buf.toString();
    }
}
