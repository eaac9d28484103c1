/*
 * String helpers for reading a stream into text, regex search and replace, joining, MD5 hex
 * digests, and trimming half- and full-width spaces. The regex helpers share one process-wide
 * cache of compiled patterns. Its keys are the pattern text plus a marker for the flags, so
 * repeated calls with the same expression skip compilation.
 */
package com.syvetro.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具操作类
 * 
 */
public class StringUtils {

	/**
	 * Entries are never removed, so every distinct expression stays compiled for the life of the
	 * process. Two threads may compile the same pattern at once; the later put replaces an equal
	 * pattern.
	 */
	private static final ConcurrentHashMap<String, Pattern> PATTERN_CACHE = new ConcurrentHashMap<String, Pattern>();

	/**
	 * 读取CharSet是指定的流信息
	 * 
	 * @param inputStream
	 * @param charSet
	 * @return 如果失败,返回空信息
	 */
	public static String readStream(InputStream inputStream, String charSet) {
		// A null stream yields "" instead of throwing.
		if (inputStream == null)
			return "";
		int data;
		ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
		try {
			// Reads one byte at a time until end of stream. The stream is left open, and the
			// caller must close it.
			while ((data = inputStream.read()) != -1) {
				bOutputStream.write(data);
			}
			// With no charset the platform default decoding is used. An unknown charset name
			// throws UnsupportedEncodingException, which is an IOException, so that case also
			// returns "".
			return charSet == null ? bOutputStream.toString() : bOutputStream
					.toString(charSet);
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 默认以系统编码读取流.
	 * 
	 * @param inputStream
	 * @return 错误时返回空值
	 * @see {@link #readStream(InputStream, String)}
	 */
	public static String readStream(InputStream inputStream) {
		return readStream(inputStream, null);
	}

	/**
	 * 判断字符串是否为空
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null转为空字符串
	 * 
	 * @return
	 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 正则表达式匹配时间出现的第一致group(1)的值,<br>
	 * 注意：不是所有的正则都适合于此，尽可能的使用一个分组
	 * 
	 * @param regex
	 *            正则表达式
	 * @param text
	 * @param ignoreCase
	 *            忽略大小写
	 * @return 未找到的时候返回空的String
	 */
	public static String findFirst(String regex, String text, boolean ignoreCase) {
		// Null or empty text returns "" before any pattern is compiled.
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		// The case-insensitive key appends "true", the same key findAll builds for that regex, so
		// both share one compiled pattern. The case-sensitive key is the bare regex, which
		// replaceRegex also uses.
		String key = ignoreCase ? regex + "true" : regex;
		Pattern pattern;
		if (PATTERN_CACHE.containsKey(key)) {
			pattern = PATTERN_CACHE.get(key);
		} else {

			if (ignoreCase) {
				pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
				PATTERN_CACHE.put(key, pattern);
			} else {
				pattern = Pattern.compile(regex);
				PATTERN_CACHE.put(key, pattern);
			}
		}
		Matcher mMatcher = pattern.matcher(text);
		String result = "";

		if (mMatcher.find()) {
			// If the pattern has a group, the first group's text is returned; it is null if that
			// group took no part in the match. Otherwise the whole match is returned. For example,
			// "id=(\\d+)" on "id=42" gives "42".
			result = mMatcher.groupCount() > 0 ? mMatcher.group(1) : mMatcher
					.group();
		}

		return result;
	}

	/**
	 * 正则表达式匹配时间出现的第一致值,默认区分大小写
	 * 
	 * @param regex
	 * @param text
	 * @return
	 * @see {@link #findFirst(String, String, boolean)}
	 */
	public static String findFirst(String regex, String text) {
		return findFirst(regex, text, false);
	}

	/**
	 * 正则表达式匹配时间所有的值,如果存在group,那么它将只返回第一个分组的值<br>
	 * 
	 * 注意：不是所有的正则都适合于此，尽可能的使用一个分组
	 * 
	 * @param regex
	 *            正则表达式
	 * @param text
	 * @param ignoreCase
	 *            忽略大小写
	 * @return 未找到返回空的列表
	 */
	public static ArrayList<String> findAll(String regex, String text,
			boolean ignoreCase) {
		ArrayList<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(text)) {

			Pattern pattern;
			// The key is the regex followed by "true" or "false".
			if (PATTERN_CACHE.containsKey(regex + ignoreCase)) {
				pattern = PATTERN_CACHE.get(regex + ignoreCase);
			} else {
				if (ignoreCase) {
					pattern = Pattern
							.compile(regex, Pattern.CASE_INSENSITIVE);
					PATTERN_CACHE.put(regex + ignoreCase, pattern);

				} else {
					pattern = Pattern.compile(regex);
					PATTERN_CACHE.put(regex + ignoreCase, pattern);
				}
			}
			Matcher mMatcher = pattern.matcher(text);

			// Each non-overlapping match adds one entry, so "a(\\d)" on "a1a2" yields [1, 2].
			while (mMatcher.find()) {
				String group = mMatcher.groupCount() > 0 ? mMatcher.group(1)
						: mMatcher.group();
				list.add(group);
			}
		}
		return list;
	}

	/**
	 * 正则表达式匹配时间所有的值
	 * 
	 * @param regex
	 * @param text
	 * @return
	 * @see {@link #findAll(String, String, boolean)}
	 */
	public static ArrayList<String> findAll(String regex, String text) {
		return findAll(regex, text, false);
	}

	/**
	 * 查找特定的字符串replacing
	 * 
	 * @param content
	 * @param pattern
	 * @param textWith
	 * @return
	 */
	public static String replaceRegex(String content, String pattern,
			String textWith) {
		Pattern mPattern;

		if (PATTERN_CACHE.containsKey(pattern)) {
			mPattern = PATTERN_CACHE.get(pattern);
		} else {
			mPattern = Pattern.compile(pattern);
			PATTERN_CACHE.put(pattern, mPattern);
		}

		Matcher mMatcher = mPattern.matcher(content);

		// textWith is a regex replacement, so $1 refers to a group and $ and backslash have
		// special meaning; replaceLiteral inserts plain text instead.
		return mMatcher.replaceAll(textWith);
	}

	/**
	 * 这个正则表达式的使用和上述的方法唯一不同在于宇符串
	 * 
	 * @param content
	 * @param textToReplace
	 * @param textWith
	 * @return
	 */
	public static String replaceLiteral(String content,
			CharSequence textToReplace, CharSequence textWith) {
		String regex = textToReplace.toString();
		// 字面量模式单独缓存,避免与同名的正则模式混用
		String key = "literal:" + regex;

		Pattern mPattern;

		if (PATTERN_CACHE.containsKey(key)) {
			mPattern = PATTERN_CACHE.get(key);
		} else {
			// LITERAL makes every character of the search text match only itself.
			mPattern = Pattern.compile(regex, Pattern.LITERAL);
			PATTERN_CACHE.put(key, mPattern);
		}
		Matcher mMatcher = mPattern.matcher(content);

		// quoteReplacement escapes $ and backslash so the replacement is inserted exactly as
		// given.
		return mMatcher.replaceAll(Matcher.quoteReplacement(textWith
				.toString()));
	}

	/**
	 * 合并字符串,按照指定的分隔符,并以String形式返回
	 * 
	 * @param separator
	 *            不能为null
	 * @param array
	 * @return
	 */
	public static <T> String join(String separator, T[] array) {
		StringBuilder builder = new StringBuilder();
		for (T target : array) {
			// A separator follows every element, the last one included, and is trimmed below. Null
			// elements are appended as "null".
			builder.append(target).append(separator);
		}
		// String.valueOf gives the same length that append wrote, even for a null separator, so
		// the trim removes exactly the trailing separator.
		int separatorLength = String.valueOf(separator).length();
		// For example, "," with {a, b} builds "a,b," and returns "a,b". An empty array returns "".
		return builder.length() > separatorLength ? builder.substring(0,
				builder.length() - separatorLength) : "";
	}

	/**
	 * MD5校验算法
	 * 
	 * @param str
	 * @return
	 */
	public static String md5(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			char[] c = str.toCharArray();
			// Each char is narrowed to its low 8 bits, so the digest is taken over that byte form
			// and not over a charset encoding such as UTF-8.
			byte[] b = new byte[c.length];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte) c[i];
			b = digest.digest(b);

			StringBuilder hexString = new StringBuilder();
			for (byte element : b) {
				int value = element & 0xff;
				// Single-digit values get a leading zero so every byte becomes two hex digits, 32
				// characters in all.
				if (value < 16) {
					hexString.append("0");
				}
				hexString.append(Integer.toHexString(value));
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 去除头部和尾部的空白字符(包含全角和半角空格)
	 * 
	 * @param string
	 * @return
	 */
	public static String trimWhitespace(String string) {
		int len = string.length();
		int st = 0;

		char[] val = string.toCharArray();

		// Control characters, the ASCII space and the full-width space U+3000 are all trimmed from
		// both ends.
		while (st < len && (val[st] <= ' ' || val[st] == '　')) {
			st++;
		}
		while (st < len && (val[len - 1] <= ' ' || val[len - 1] == '　')) {
			len--;
		}
		return ((st > 0) || (len < string.length())) ? string.substring(st,
				len) : string;
	}
}
