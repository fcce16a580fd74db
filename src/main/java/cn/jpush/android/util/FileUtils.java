/*
 * Writes bytes or UTF-8 text to a path, creating missing parent folders first. The byte form
 * throws I/O errors, while the text form turns them into false.
 */
package cn.jpush.android.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    public static boolean writeFile(String path, byte[] data, Context context) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // Returns false only when the parent is missing and cannot be created; a bare file name
        // has no parent and skips this check.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            // Closing in finally releases the file even when write throws.
            out.close();
        }
        return true;
    }

    public static boolean writeFile(String path, String text, Context context) {
        try {
            return writeFile(path, text.getBytes("UTF-8"), context);
        } catch (IOException e) {
            return false;
        }
    }
}
