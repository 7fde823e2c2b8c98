/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks, so memory use does
 * not grow with file size. The 16-byte digest becomes 32 lower-case hex characters.
 */
package com.rentara.plugin.SHAMD5Verify;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件校验值
 */
public class SHAUtil {

    /**
     * MD5 of the file at path, as lower-case hex, read as a stream.
     */
    public static String getMD5Checksum(String path) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the read count is hashed; stale bytes left in the buffer from an earlier
                // chunk are never included.
                digest.update(buffer, 0, read);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // The mask stops sign extension, so byte -1 gives "ff", not a run of f's.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
