// Stand-in for the channel reader (not served): the channel is the installed APK's comment.
package com.leon.channel.helper;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

public class ChannelReaderUtil {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return TextUtils.isEmpty(comment) ? null : comment;
        } catch (IOException e) {
            return null;
        }
    }
}
