/*
 * Stores Java-serialized objects in one SharedPreferences file under caller-chosen keys. putObject
 * serializes with ObjectOutputStream and writes the bytes through toHex; getObject turns the
 * string back into bytes with fromHex and deserializes them. Every method that touches the
 * preferences is static synchronized, so they share the class lock and run one at a time within
 * the process.
 */
package com.tencent.ysdk.msgbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.ysdk.core.SdkContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// Serialized objects are kept in SharedPreferences as upper-case hex strings
public class ObjectStorage {

    /**
     * All entries share one preferences file opened in private mode; putObject and delete
     * write it with a synchronous commit.
     */
    private static String prefsName = "OBJECT_STORAGE_SP";

    private static synchronized SharedPreferences getPrefs()
    {
        return SdkContext.getInstance().getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    private static String toHex(byte[] contents)
    {
        if (contents == null) {
            return null;
        }

        if (contents.length == 0) {
            return "";
        }

        StringBuffer buffer = new StringBuffer(contents.length);

        for (int i = 0; i < contents.length; ++i) {
             // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 gives "ff"
             // and byte 10 gives "a", padded to "0A".
             String value = Integer.toHexString(contents[i] & 0xFF);
             if (value.length() < 2) {
                 buffer.append(0);
             }
             buffer.append(value.toUpperCase());
         }
        return buffer.toString();
    }


    /**
     * Accepts only 0-9 and A-F and returns the digit already scaled by 16, e.g. 'C' gives 192;
     * null marks a non-hex character.
     */
    private static Integer hexDigitHigh(char aChar) {
        int i;
        if ((aChar >= '0') && (aChar <= '9')) {
            i = aChar - 48;
        } else if ((aChar >= 'A') && (aChar <= 'F')) {
            i = aChar - 'A' + 10;
        } else {
            return null;
        }
        return i * 16;
    }

    private static Integer hexDigitLow(char aChar) {
        int i;
        if ((aChar >= '0') && (aChar <= '9')) {
            i = aChar - 48;
        } else if ((aChar >= 'A') && (aChar <= 'F')) {
            i = aChar - 'A' + 10;
        } else {
            return null;
        }
        return i;
    }

    public static synchronized void delete(String key)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(key);
        editor.commit();
    }

    public static synchronized Object getObject(String key)
    {
        try {
            SharedPreferences prefs = getPrefs();

            // A missing key and a stored empty string both yield null, as does any failure while
            // decoding or deserializing, since every exception is swallowed below.
            if (!prefs.contains(key)) {
                return null;
            }

            String val = prefs.getString(key, "");

            if (!TextUtils.isEmpty(val)) {

                // fromHex returns null for odd-length or non-hex text; the ByteArrayInputStream
                // constructor then throws, which also ends in null.
                byte[] buf = fromHex(val);

                ByteArrayInputStream bis = new ByteArrayInputStream(buf);
                ObjectInputStream ois = new ObjectInputStream(bis);
                return ois.readObject();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static synchronized void putObject(String key, Object object)
    {
        try {
            SharedPreferences.Editor editor = getPrefs().edit();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);

            oos.writeObject(object);
            byte[] arr = bos.toByteArray();
            editor.putString(key, toHex(arr));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static byte[] fromHex(String inputString) {
        // Upper-casing lets lower-case hex pass the upper-case-only digit helpers; trimming
        // removes surrounding whitespace before the length check.
        inputString = inputString.toUpperCase();

        inputString = inputString.trim();
        byte[] outputBytes;
        if (inputString.length() % 2 != 0) {
            return null;
        }
        outputBytes = new byte[inputString.length() / 2];
        int inputPos = 0;
        int outputPos = 0;
        while (inputPos < inputString.length()) {
            Integer highDigit = hexDigitHigh(inputString.charAt(inputPos));
            if (highDigit == null) {
                return null;
            }
            inputPos++;
            Integer lowDigit = hexDigitLow(inputString.charAt(inputPos));
            if (lowDigit == null) {
                return null;
            }
            inputPos++;
            // Example: "C3" gives 192 + 3 = 195, which the byte cast stores as -61.
            int outputByte = highDigit.intValue() + lowDigit.intValue();
            outputBytes[outputPos] = ((byte) outputByte);
            outputPos++;
        }
        return outputBytes;
    }

}
