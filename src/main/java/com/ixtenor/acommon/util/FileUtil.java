package com.ixtenor.acommon.util;

import android.os.Environment;

import com.ixtenor.acommon.App;
import com.ixtenor.acommon.lang.CommonLog;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static File getPublicDownloadDir() {
        return getPublicSubDir(Environment.DIRECTORY_DOWNLOADS);
    }

    public static File getPublicPictureDir() {
        return getPublicSubDir(Environment.DIRECTORY_PICTURES);
    }

    public static File getPublicDCIMDir() {
        return getPublicSubDir(Environment.DIRECTORY_DCIM);
    }

    /**
     * The app's own directory under the public one of the given type, created if needed; null if
     * it can not be made or written.
     */
    private static File getPublicSubDir(String type) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type),
                App.getBuildConfigAdapter().getPublicSubDirName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.canWrite() ? dir : null;
    }

    /**
     * A new empty file with a unique name in dir; null on failure.
     */
    public static File createNewTmpFileQuietly(String prefix, String suffix, File dir) {
        try {
            // the platform wants three characters of prefix at least ("hw" is given too)
            return File.createTempFile(prefix.length() < 3 ? prefix + "__" : prefix, suffix, dir);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteFileQuietly(File file) {
        if (file != null && file.exists() && !file.delete()) {
            CommonLog.e("fail to delete " + file);
        }
    }

    public static void deleteFileQuietly(String path) {
        if (path != null) {
            deleteFileQuietly(new File(path));
        }
    }

}
