package com.norvara.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** 保存图片的目录: a folder under the pictures directory, made when missing. */
    public static String getSaveDirPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "makeup");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
