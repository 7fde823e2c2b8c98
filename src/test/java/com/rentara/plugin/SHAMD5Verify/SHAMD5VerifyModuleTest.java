/*
 * Checks that SHAMD5VerifyModule.getMD5 gives upper-case hex for an empty file and for the text
 * abc, matching the standard MD5 test values. A path that does not exist returns an empty string.
 */
package com.rentara.plugin.SHAMD5Verify;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SHAMD5VerifyModuleTest {

    @Test
    public void md5OfFilesAndMissingFile() throws Exception {
        SHAMD5VerifyModule module = new SHAMD5VerifyModule();
        File empty = File.createTempFile("md5", ".bin");
        File abc = File.createTempFile("md5", ".txt");
        Files.write(abc.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", module.getMD5(empty.getPath()));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", module.getMD5(abc.getPath()));
        // Named in the temp directory but never created, so the path does not exist.
        assertEquals("", module.getMD5(new File(empty.getParent(), "no-such-file").getPath()));
    }
}
