/*
 * Runs PatchUtils.patch, which takes the old file, the output path and the patch path and returns
 * 0 on success, against resources under /patch. One case rebuilds new.txt from old.txt. The other
 * gives three damaged patches and expects a non-zero result for each, rather than a crash.
 */
package com.ralterix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 40: libpatcher's bspatch merge (the app's start loads the library); patch data made with bsdiff old.txt
 * new.txt old-new.patch. Run in Robolectric's sandbox like the app's tests, since the JVM lets only one class
 * loader load the library.
 */
@RunWith(RobolectricTestRunner.class)
public class PatchUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static File resource(String name) throws Exception {
        return new File(PatchUtilsTest.class.getResource("/patch/" + name).toURI());
    }

    @Test
    public void patchRebuildsNewFile() throws Exception {
        File out = new File(tmp.getRoot(), "new.apk");
        // The argument order is old file, output, patch; the output goes into the rule's temporary
        // folder, which is removed after the test.
        assertEquals(0, PatchUtils.patch(resource("old.txt").getPath(), out.getPath(), resource("old-new.patch").getPath()));
        assertArrayEquals(Files.readAllBytes(resource("new.txt").toPath()), Files.readAllBytes(out.toPath()));
    }

    @Test
    public void corruptPatchFails() throws Exception {
        byte[] patch = Files.readAllBytes(resource("old-new.patch").toPath());
        byte[] damaged = patch.clone();
        // XOR with 0x55 changes one byte 40 bytes from the end and leaves the start of the patch
        // as it was.
        damaged[patch.length - 40] ^= 0x55;
        // Three faults: the last 5 bytes cut off, one changed byte, and only the first 20 bytes
        // kept.
        byte[][] corrupt = {Arrays.copyOf(patch, patch.length - 5), damaged, Arrays.copyOf(patch, 20)};
        String old = resource("old.txt").getPath();
        for (byte[] bytes : corrupt) {
            File bad = tmp.newFile();
            Files.write(bad.toPath(), bytes);
            // The same output path is reused each round; only the return code is checked.
            assertNotEquals(0, PatchUtils.patch(old, new File(tmp.getRoot(), "out.apk").getPath(), bad.getPath()));
        }
    }
}
