package com.dalvito.maizhuanbao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The album: the public pictures folder, one sub-folder per dirName.
 */
public class PictureTool {

    /**
     * Writes the bitmap to the album as dirName/fileName, PNG for a .png name and JPEG otherwise.
     * False when there is no bitmap or it can't be written.
     */
    public static boolean saveFile(Bitmap bitmap, String fileName, String dirName) throws IOException {
        if (bitmap == null) {
            return false;
        }
        File file = albumFile(fileName, dirName);
        File dir = file.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        }
    }

    /**
     * Makes the saved file known to the gallery.
     */
    public static void insertImage(Context context, String fileName, String dirName) {
        File file = albumFile(fileName, dirName);
        if (file.exists()) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    private static File albumFile(String fileName, String dirName) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(new File(pictures, dirName), fileName);
    }
}
