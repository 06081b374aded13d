/*
 * Returns the first regex match in a string, caching compiled patterns by their source text in a
 * concurrent map so each regex is normally compiled only once.
 */
package com.tortatix.sdk.core.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {

    private static final ConcurrentHashMap<String, Pattern> patternCache = new ConcurrentHashMap<String, Pattern>();

    /**
     * 根据正则表达式获取匹配内容
     *
     * @param regex 正则表达式
     * @param data  数据
     * @return 匹配内容
     */
    public static String findGroup(String regex, String data) {
        String temp = "";
        // Null or empty data returns "" before the regex is looked up or compiled.
        if (isEmpty(data)) {
            return temp;
        }

        Pattern pattern;
        // If two threads miss at the same time, both compile the pattern, and the later put
        // replaces an equal pattern.
        if (patternCache.containsKey(regex)) {
            pattern = patternCache.get(regex);
        } else {
            pattern = Pattern.compile(regex);
            patternCache.put(regex, pattern);
        }

        Matcher m = pattern.matcher(data);
        if (m.find()) {
            // With capture groups only group 1 is returned, so findGroup("id=(\\d+)", "id=42")
            // gives "42"; without groups the whole match is returned, and no match leaves "".
            if (m.groupCount() > 0) {
                temp = m.group(1);
            } else {
                temp = m.group();
            }
        }
        return temp;
    }


    /**
     * 是否为空串
     *
     * @return 字符串是否为空串
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
