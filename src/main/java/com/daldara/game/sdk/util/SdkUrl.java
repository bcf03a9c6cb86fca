package com.daldara.game.sdk.util;

import com.daldara.game.common.util.UtilResources;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK server addresses and the request sign. The server's base URL is the string resource
 * daldara_sdk_url, which the game may override.
 */
public class SdkUrl {

    public static boolean DEBUG = false;

    /**
     * The user and pay URLs share one base. path is appended as given, so it must start with '/'.
     */
    public static String getNewUserUrl(String path) {
        return UtilResources.getString("daldara_sdk_url") + path;
    }

    public static String getNewPayUrl(String path) {
        return UtilResources.getString("daldara_sdk_url") + path;
    }

    /**
     * MD5 hex of the entries sorted by key as k=v joined by &amp;, followed by &amp;key= and the key.
     */
    public static String getSign(Map<String, String> params, String key) {
        StringBuilder content = new StringBuilder();
        // The TreeMap sorts keys in String order. Values go in raw, and a null value appears as
        // "null". For example, {b=2, a=1} with key k hashes "a=1&b=2&key=k".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            content.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        content.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
            // %032x keeps leading zeros, so the sign is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
