/*
 * Computes MD5 digests of files or streams as 32 uppercase hex characters. md5OfFile opens a
 * buffered stream and delegates to md5OfStream, which feeds the bytes to MessageDigest and formats
 * the result with toHexString. Every failure, and any empty input, yields "" rather than an
 * exception, so callers treat "" as unusable.
 */
package com.tencent.ysdk.framework.digest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Function: MD5工具
 */
public class Md5Util {
    public static char[] HEX_CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Only a 16-byte array, the MD5 length, is formatted; anything else gives "". Each byte
     * becomes two chars, high nibble first: byte 0xAB is -85 as an int, (b >>> 4) & 0xf is 10 and
     * b & 0xf is 11, giving "AB".
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length != 16) {
            return "";
        }
        char chars[] = new char[2 * 16];
        int pos = 0;
        for (int i = 0; i < 16; i++) {
            int b = bytes[i];
            chars[pos++] = HEX_CHARS[(b >>> 4) & 0xf];
            chars[pos++] = HEX_CHARS[b & 0xf];
        }
        return new String(chars);
    }

    /**
     * 计算一个文件的md5值
     *
     * @param file 文件
     * @return md5值
     */
    public static String md5OfFile(File file) {
        String md5 = "";
        // Missing or zero-length files return "" without being opened.
        if (file == null || !file.exists() || file.length() <= 0) {
            return md5;
        }
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            // An OutOfMemoryError while hashing is swallowed, leaving md5 as "".
            md5 = md5OfStream(input);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e1) {
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return md5;
    }

    /**
     * 计算输入流的md5值
     *
     * @param is 输入流
     * @return md5值
     */
    public static String md5OfStream(InputStream is) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Reads in 4196-byte chunks; the stream is not closed here, so the caller owns it, as
            // md5OfFile does in its finally block.
            byte[] buffer = new byte[4 * 1049];
            int n = 0;

            int recLen = 0;
            while ((n = is.read(buffer, 0, buffer.length)) != -1) {
                if (n > 0) {
                    digest.update(buffer, 0, n);
                    recLen += n;
                }
            }
            // A stream that yielded no bytes returns "" instead of the MD5 of empty input.
            if (recLen == 0) {
                return "";
            } else {
                return toHexString(digest.digest());
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
