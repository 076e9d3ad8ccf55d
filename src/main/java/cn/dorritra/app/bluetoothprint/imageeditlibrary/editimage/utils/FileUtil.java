package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Creates the folder; with recursive set, missing parent folders are created too. Returns true
     * when the folder exists afterwards.
     */
    public static boolean makeDir(String path, boolean recursive) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            return true;
        }
        return recursive ? dir.mkdirs() : dir.mkdir();
    }
}
