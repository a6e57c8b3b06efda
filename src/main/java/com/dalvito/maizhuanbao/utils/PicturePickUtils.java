package com.dalvito.maizhuanbao.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the album (result 102) and crops it (result 103) into the cache folder
 * (CacheManager.init first). The results come from the fragment when one is given, else from the
 * activity.
 */
public class PicturePickUtils {

    public static final int REQUEST_PICK = 102;
    public static final int REQUEST_CROP = 103;

    private File cropFile;

    public void selectPicFromLocal(Activity activity, Fragment fragment) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(activity, fragment, intent, REQUEST_PICK);
    }

    /**
     * Crops the file into a new file of the cache folder. A 0 aspect or size means none given.
     */
    public void cropImageUriWithFile(Activity activity, Fragment fragment, File file,
                                     int aspectX, int aspectY, int outputX, int outputY) {
        cropFile = new File(CacheManager.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        if (aspectX > 0 && aspectY > 0) {
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
        }
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        start(activity, fragment, intent, REQUEST_CROP);
    }

    /**
     * For 102 the picked image as a file (a content Uri is copied into the cache folder), for 103
     * the crop's output file; null when there is none.
     */
    public File getPictureFile(Activity activity, Fragment fragment, int requestCode, Intent data) {
        if (requestCode == REQUEST_CROP) {
            return cropFile;
        }
        Uri uri = data == null ? null : data.getData();
        if (requestCode != REQUEST_PICK || uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(CacheManager.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException | RuntimeException e) {
            LogUtils.show("pick failed: " + e);
            return null;
        }
    }

    private static void start(Activity activity, Fragment fragment, Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
