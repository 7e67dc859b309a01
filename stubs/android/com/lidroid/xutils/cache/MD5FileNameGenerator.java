/*
 * Stand-in for xUtils 2 com.lidroid.xutils.cache.MD5FileNameGenerator: the disk cache names a
 * file after the MD5 of its key (the image uri), as 32 lower-case hex digits. BitmapUtils stores
 * a downloaded image as that name plus ".0". Reads no setting.
 */
package com.lidroid.xutils.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5FileNameGenerator {

    public MD5FileNameGenerator() {
    }

    public String generate(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }
}
