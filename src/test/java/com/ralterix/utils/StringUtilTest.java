/*
 * Pins the results of StringUtil's helpers on a few inputs, including Chinese text and a file path
 * with a space.
 */
package com.ralterix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upgrade library's string helpers (the charset lookups and the request signature use them); Uri needs the sandbox. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    @Test
    public void findAndReplace() {
        // With true, the lowercase pattern finds nothing in "xABC" and an empty string comes back;
        // with false, the match comes back as it appears in the text, "ABC".
        assertEquals("", StringUtil.findString("abc", "xABC", true));
        assertEquals("ABC", StringUtil.findString("abc", "xABC", false));
        assertEquals(Collections.emptyList(), StringUtil.findStrings("ab", "AB Ab", true));
        assertEquals("a-b", StringUtil.replace("a.b", ".", "-"));
        // replace treats the dot as a literal, while replaceAll treats it as a pattern that
        // matches any character, so all three characters become dashes.
        assertEquals("---", StringUtil.replaceAll("a.b", ".", "-"));
    }

    @Test
    public void concatMd5EmailAndPath() {
        assertEquals("a, b", StringUtil.concat(", ", new String[]{"a", "b"}));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", StringUtil.MD5("中文"));
        assertTrue(StringUtil.isEmail("first-name+news@mail-host.Example.photography"));
        // The file path comes back decoded, with the space and the Chinese character as they were
        // and not percent-encoded.
        assertEquals("/sdcard/my photos/图.jpg", StringUtil.uriToFilePath(Uri.fromFile(new File("/sdcard/my photos/图.jpg"))));
    }
}
