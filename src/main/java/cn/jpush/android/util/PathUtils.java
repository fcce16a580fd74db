package cn.jpush.android.util;

import android.content.Context;

import java.io.File;

public final class PathUtils {

    // The folder that keeps the files of one message, ending with a separator.
    public static String getDirectory(Context context, String msgId) {
        File dir = new File(new File(context.getFilesDir(), "jpush"), msgId);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
