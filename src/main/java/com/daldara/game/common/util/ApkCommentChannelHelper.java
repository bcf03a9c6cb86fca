package com.daldara.game.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads the channel written into the zip comment of the installed APK.
 */
public class ApkCommentChannelHelper {

    /**
     * The zip end-of-central-directory signature, compared as a little-endian int; the fixed
     * record is 22 bytes.
     */
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final int END_RECORD_SIZE = 22;

    /**
     * The trimmed comment of the end-of-central-directory record, or null when there is none or
     * the APK can't be read.
     */
    public static String getChannel(Context context) {
        RandomAccessFile apk = null;
        try {
            apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r");
            long length = apk.length();
            // The record sits at the end, followed only by its comment of at most 65535 bytes.
            for (long pos = length - END_RECORD_SIZE; pos >= 0 && pos >= length - END_RECORD_SIZE - 0xFFFF; pos--) {
                apk.seek(pos);
                // Zip fields are little-endian while RandomAccessFile reads big-endian, hence the
                // byte reversal.
                if (Integer.reverseBytes(apk.readInt()) != END_OF_CENTRAL_DIRECTORY) {
                    continue;
                }
                // The comment length is the last field of the fixed record, at offset 20.
                apk.seek(pos + 20);
                int commentLength = Short.reverseBytes(apk.readShort()) & 0xFFFF;
                // The signature bytes can also occur inside comment data, so only a record whose
                // comment ends exactly at end of file counts. A 30-byte comment puts it at length
                // - 52.
                if (pos + END_RECORD_SIZE + commentLength != length) {
                    continue;
                }
                byte[] comment = new byte[commentLength];
                apk.readFully(comment);
                String channel = new String(comment, "UTF-8").trim();
                // A blank comment counts as no channel.
                return TextUtils.isEmpty(channel) ? null : channel;
            }
        } catch (Exception e) {
            // Any read or decode error means no channel.
            return null;
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
