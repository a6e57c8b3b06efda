/*
 * Starts UnityPlayerNativeActivity under Robolectric with chosen permissions and calls its
 * Unity-facing methods. It checks the toasts, started intents, files on disk and UnityPlayer
 * messages that result. The helpers grant permissions before the activity is built, run the main
 * looper before reading a toast, and write real PNG files so picking, cropping and saving find
 * images they can decode.
 */
package com.dalvito.maizhuanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** UnityPlayerNativeActivity's start-up and phone jobs, called as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

    /**
     * Passed as the grant results to onRequestPermissionsResult to answer a request as granted or
     * denied.
     */
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // UnityPlayer.messages is static, so it is cleared to keep one test's messages out of the
        // next.
        UnityPlayer.messages.clear();
    }

    private UnityPlayerNativeActivity start(String... granted) {
        // Granted before setup, because setup runs start-up, which asks for storage when write
        // permission is missing (see the first test).
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
    }

    private static String toast() {
        // ToastUtils shows toasts through a main-thread post, so the looper has to run before the
        // latest toast can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static File png(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8×8 bitmap compressed to PNG, enough for a file that decodes as an image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void startUpWithoutStorageAsksAndSetsUpOnGrant() throws Exception {
        // Nothing is granted, so start-up asks for storage under code 132.
        UnityPlayerNativeActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(132, request.requestCode);
        // A denial gives the permission toast and leaves set-up undone; the grant below, with the
        // same code, completes it.
        activity.onRequestPermissionsResult(132, request.requestedPermissions, DENIED);
        assertEquals("请允许该权限", toast());

        activity.onRequestPermissionsResult(132, request.requestedPermissions, GRANTED);
        File picked = png(app.getCacheDir(), "picked.png");
        // Proves set-up ran: a file Uri for pick result 102 is used as it is, and the activity
        // goes straight on to the crop request 103.
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(103, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void savesImageToAlbumAndDeletesSource() throws Exception {
        UnityPlayerNativeActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File source = png(new File(app.getCacheDir(), "labels"), "code.png");
        // The source lies in a labels folder, and the album copy takes that folder's name, as the
        // path below shows.
        activity._SaveImageToAlbum(source.getAbsolutePath());

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "labels/code.png");
        // Success means a non-empty album file, the source deleted, a media scan of the new path
        // and the success toast.
        assertTrue(saved.length() > 0);
        assertFalse(source.exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        assertEquals("图片已成功保存至相册", toast());
    }

    @Test
    public void imageThatCannotBeSavedKeepsSource() throws Exception {
        UnityPlayerNativeActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A missing file gives the failure toast.
        activity._SaveImageToAlbum(new File(app.getCacheDir(), "none/missing.png").getAbsolutePath());
        assertEquals("图片保存失败，请重试", toast());

        File notAnImage = new File(app.getCacheDir(), "text/notes.png");
        notAnImage.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes());
        }
        // Reset so the check below can't pass on the text of the first toast.
        ShadowToast.reset();
        activity._SaveImageToAlbum(notAnImage.getAbsolutePath());
        assertEquals("图片保存失败，请重试", toast());
        // On failure the source file is kept.
        assertTrue(notAnImage.exists());
    }

    @Test
    public void locationAfterPermissionSendsNetworkFix() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.3);
        // The fix's accuracy comes back to Unity as radius.
        fix.setAccuracy(40);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        UnityPlayerNativeActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        activity._GetLocation();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without location permission, _GetLocation asks for it under 134 instead of locating.
        assertEquals(134, request.requestCode);
        // Granted in the shadow application too, so any permission check the activity makes after
        // the result passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(134, request.requestedPermissions, GRANTED);
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject jo = new JSONObject(Unity.sent("AddressCallback").get(0));
        // A network fix reports 161 together with netWorkInfo, time and direction, unlike the GPS
        // case in MainActivityTest.
        assertEquals(161, jo.getInt("error_code"));
        assertEquals(30.5, jo.getDouble("latitude"), 1e-9);
        assertEquals(114.3, jo.getDouble("lontitude"), 1e-9);
        assertEquals(40, jo.getDouble("radius"), 1e-9);
        assertTrue(jo.has("time") && jo.has("direction") && jo.has("netWorkInfo"));
        // Exactly one report follows the permission result.
        assertEquals(1, Unity.sent("AddressCallback").size());
    }

    @Test
    public void opensUrlWithScheme() {
        UnityPlayerNativeActivity activity = start();
        activity._OpenURL("example.com");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com", intent.getDataString());

        activity._OpenURL("https://example.com/a");
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void urlNotOpenedWhenEmptyOrOffline() {
        UnityPlayerNativeActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity._OpenURL("");
        // An empty URL only toasts.
        assertEquals("网址为空", toast());

        // With no active network the activity toasts instead of opening the page.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity._OpenURL("example.com");
        assertEquals("网络异常，请检查网络重试", toast());
        // Neither the empty URL nor the offline one started any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void phoneCallsAfterPermissionAndRefusesEmpty() {
        UnityPlayerNativeActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity._OpenPhone("");
        // An empty number is refused with a toast before any permission is asked for.
        assertEquals("电话为空", toast());

        // Without CALL_PHONE, the call waits for request 129.
        activity._OpenPhone("10086");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(129, request.requestCode);
        // Robolectric records the permission request as a started activity; taking it here leaves
        // the call as the next started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Granting 129 places the call to the number given in the earlier request.
        activity.onRequestPermissionsResult(129, request.requestedPermissions, GRANTED);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
    }

    @Test
    public void phoneCallsAtOnceWithPermission() {
        // With CALL_PHONE already held, the call starts at once, with no request.
        UnityPlayerNativeActivity activity = start(Manifest.permission.CALL_PHONE);
        activity._OpenPhone("10086");
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void opensMessage() {
        UnityPlayerNativeActivity activity = start();
        // The message goes out as SENDTO with an smsto: Uri and the text in the sms_body extra.
        activity._OpenMessage("10086", "hello");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("smsto:10086", intent.getDataString());
        assertEquals("hello", intent.getStringExtra("sms_body"));
    }

    @Test
    public void picksCropsAndSendsPhoto() throws Exception {
        UnityPlayerNativeActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity._OpenPhotoAlbum();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(102, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File picked = png(app.getCacheDir(), "picked.png");
        // The picked file becomes the crop's input data.
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop's output path is read from EXTRA_OUTPUT, and a PNG is written there, as a crop
        // app would, before result 103 arrives.
        File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(cropped.getParentFile(), cropped.getName());

        activity.onActivityResult(103, Activity.RESULT_OK, new Intent());
        // Result 103 sends the cropped file's absolute path to Unity as SetPhotoAlbum.
        assertEquals(cropped.getAbsolutePath(), Unity.sent("SetPhotoAlbum").get(0));
    }

    @Test
    public void pickOrCropWithoutFileToasts() {
        UnityPlayerNativeActivity activity = start(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file Uri to a path that doesn't exist gives the pick-failure toast and no crop
        // request.
        activity.onActivityResult(102, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/no/such.png"))));
        assertEquals("获取相册图片失败", toast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // No crop was started in this activity, so result 103 finds no output file: it toasts and
        // sends nothing to Unity.
        activity.onActivityResult(103, Activity.RESULT_OK, new Intent());
        assertEquals("裁剪图片失败", toast());
        assertTrue(Unity.sent("SetPhotoAlbum").isEmpty());
    }
}
