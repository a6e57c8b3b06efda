/*
 * Bridges a Unity game to Android services: saving images to the gallery, one-shot location,
 * opening URLs, dialling, SMS, picking and cropping photos, and Bluetooth label printing. Unity
 * calls the underscore-prefixed methods, and every result travels back through
 * UnityPlayer.UnitySendMessage to the "(Singleton) AddressManager" object. Permission prompts are
 * resumed in onRequestPermissionsResult, which uses the stored phone number and the isLocaiton
 * flag to decide what to run. Printing needs _InitPrintf first, because it creates both the
 * PrintfManager and the device list that searching and printing use. Search results flow from
 * startSearch through mReceiver and judge back to Unity.
 */
package com.dalvito.maizhuanbao;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dalvito.maizhuanbao.bean.Device;
import com.dalvito.maizhuanbao.printfUtils.PrintfManager;
import com.dalvito.maizhuanbao.printfUtils.SharedPreferencesManager;
import com.dalvito.maizhuanbao.qrcodeUtils.ZXingUtil;
import com.dalvito.maizhuanbao.utils.CacheManager;
import com.dalvito.maizhuanbao.utils.DeviceUtils;
import com.dalvito.maizhuanbao.utils.LogUtils;
import com.dalvito.maizhuanbao.utils.PicturePickUtils;
import com.dalvito.maizhuanbao.utils.PictureTool;
import com.dalvito.maizhuanbao.utils.SystemUtils;
import com.dalvito.maizhuanbao.utils.ToastUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPlayerNativeActivity extends com.unity3d.player.UnityPlayerActivity{

    /**
     * Side length of the square label bitmap. The QR image is drawn at x = 20 and is 340 wide, so
     * it leaves 20 px on each side (20 + 340 + 20 = 380) and 40 px rows below it for the code
     * text.
     */
    private final int ImageWidth = 380;

    private final int QRCodeWidth = 340;

    /**
     * Created by _InitPrintf; _StartPrintf reads it without a null check, so _InitPrintf must run
     * before any print call.
     */
    PrintfManager printfManager;

    /**
     * When true, a granted location permission starts a location fix; when false, the same grant
     * starts a Bluetooth search. _GetLocation sets it before asking, and the location callback
     * clears it.
     */
    boolean isLocaiton = false;

    /**
     * Tracks whether mReceiver is currently registered, so _StopSearchBlueTooth unregisters it at
     * most once per registration.
     */
    private boolean isRegister = false;

    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult does not act on this
     * code.
     */
    private static int REQUEST_ENABLE_BT  = 2;


    private PicturePickUtils picturePickUtils;
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Replaces the VM policy with one built from an empty builder, which enables no VM-level
        // StrictMode checks.
        StrictMode.setVmPolicy(builder.build());

        // Without storage permission, CacheManager and picturePickUtils stay uninitialised here;
        // they are created later in the REQUEST_STORAGE grant branch or lazily in _OpenPhotoAlbum.
        if (SystemUtils.checkStoragePermission(this)) {
            CacheManager.init(this);
            picturePickUtils = new PicturePickUtils();
        } else {
            SystemUtils.getStoragePermission(this);
        }

    }

    //保存到相册
    public void _SaveImageToAlbum(String imagePath){

        // temp stays false unless PictureTool.saveFile reports success, so a thrown IOException is
        // reported as a failed save.
        boolean temp = false;
        Bitmap bitmap;
        File file = new File(imagePath);
        if (file.exists()){

            // The last two path segments become the file and folder names. For example,
            // "/sdcard/Pictures/qr.png" gives fileName "qr.png" and dirName "Pictures". The path
            // must contain at least one '/', or the dirName index is out of range.
            String[] pathdir = imagePath.split("/");
            String fileName = pathdir[pathdir.length - 1];
            String dirName = pathdir[pathdir.length-2];
            bitmap = BitmapFactory.decodeFile(imagePath);
            try {
                temp = PictureTool.saveFile(bitmap,fileName,dirName);

            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs whether or not the save succeeded.
            PictureTool.insertImage(this,fileName,dirName);
            if (temp) {
                // The source file is removed only after a successful save, so a failed attempt can
                // be retried with the same path.
                file.delete();
                // Toasts are posted through runOnUiThread so this method also works when invoked
                // off the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UnityPlayerNativeActivity.this,"图片已成功保存至相册",Toast.LENGTH_SHORT).show();

                    }
                });
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(UnityPlayerNativeActivity.this,"图片保存失败，请重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(UnityPlayerNativeActivity.this,"图片保存失败，请重试",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //GPS定位
    public void _GetLocation() {
        // With permission, isLocaiton is cleared and a fix starts at once. Otherwise the flag
        // marks the pending request as a location request, so the grant handler calls
        // startLocation instead of startSearch.
        if (SystemUtils.checkLocationPermission(this)) {
            isLocaiton = false;
            startLocation();
        }else{
            isLocaiton = true;
            SystemUtils.getLocationPermission(this);
        }
    }

    private void startLocation(){
        final LocationClient mLocationClient;
        // Each call builds and starts a new LocationClient with address lookup enabled. The result
        // reaches Unity's AddressCallback as a JSON string, or as an empty string when the
        // location is null.
        mLocationClient = new LocationClient(this.getApplicationContext()); //声明LocationClient类实例并配置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        //注册监听函数
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            /**
             * 定位请求回调函数
             */
            @Override
            public void onReceiveLocation(BDLocation location) {
                //以下只列举了部分的坐标属性
                isLocaiton = false;
                if (location!=null){
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("error_code",location.getLocType());
                        jo.put("time",location.getTime());
                        jo.put("latitude",location.getLatitude());
                        jo.put("lontitude",location.getLongitude());
                        jo.put("radius",location.getRadius());
                        jo.put("direction",location.getDirection());
                        //网络定位结果时附加地址信息
                        if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                            JSONObject netWorkInfo = new JSONObject();
                            netWorkInfo.put("address",location.getAddrStr());
                            netWorkInfo.put("province",location.getProvince());
                            netWorkInfo.put("city",location.getCity());
                            netWorkInfo.put("city_code",location.getCityCode());
                            netWorkInfo.put("district",location.getDistrict());
                            netWorkInfo.put("street",location.getStreet());
                            netWorkInfo.put("street_number",location.getStreetNumber());

                            jo.put("netWorkInfo",netWorkInfo);
                        }
                    } catch (JSONException e) {
                        // A JSONException is only logged, so Unity still receives whatever keys
                        // were put before it was thrown.
                        Log.i("address", e.toString());
                    }
                    Log.i("address",jo.toString());

                    UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "AddressCallback",  jo.toString());
                }else{
                    UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "AddressCallback", "");
                }
            }
        });
        mLocationClient.start();//开始定位
    }

    //打开网址

    public void _OpenURL(String url){
        // Without a network connection, a toast is shown and no intent is launched.
        if (!DeviceUtils.isNetworkAvailable(this)){
            ToastUtils.show(this, "网络异常，请检查网络重试");
            return;
        }
        if (url != null && url.length() > 0) {
             if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }else {
            ToastUtils.show(this, "网址为空");
        }
    }
    //打开电话
    String phone ;//用于获取电话权限后，调用打电话方法
    public void _OpenPhone(String phone){
        if (!TextUtils.isEmpty(phone)) {
            this.phone = phone;

            SystemUtils.callPhone(phone, this);
        }else{
            ToastUtils.show(this,"电话为空");
        }
    }

    //发送短信
    public void _OpenMessage(String phone_number,String cody){
        // An empty number does nothing and shows no message; the text in cody is passed to the SMS
        // app as the "sms_body" extra.
        if (!TextUtils.isEmpty(phone_number)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"+phone_number));
            intent.putExtra("sms_body",cody);
            startActivity(intent);
        }
    }
    //打开相册
    public void _OpenPhotoAlbum(){
        // The picker's result arrives in onActivityResult under PicturePickUtils.REQUEST_PICK,
        // which then starts cropping.
        if (SystemUtils.checkStoragePermission(this)) {
            // Covers the case where permission was granted outside the REQUEST_STORAGE handler, so
            // the picker is built on first use.
            if (picturePickUtils == null){
                CacheManager.init(this);
                picturePickUtils = new PicturePickUtils();
            }
            picturePickUtils.selectPicFromLocal(this,null);
        } else {
            SystemUtils.getStoragePermission(this);
        }
    }
    // 蓝牙打印


        //获取打印缓存
    private AbstractList<BluetoothDevice> bluetoothDeviceArrayList;
        /**
         * Resets the receiver flag, creates an empty device list used by startSearch and
         * mReceiver, and hooks the connect callbacks before defaultConnection is called. On
         * success, the callback reports status "1" and "name,address" from
         * SharedPreferencesManager to Unity; on failure, it reports status "0".
         */
        public void _InitPrintf() {

            LogUtils.show("initPrintf()");
            isRegister = false;

            bluetoothDeviceArrayList = new ArrayList<>(); // 初始化打印机缓存
            printfManager = PrintfManager.getInstance(this);
            printfManager.setConnectSuccess(new PrintfManager.ConnectSuccess() {
                @Override
                public void success() {
                    LogUtils.show("connectSuccess");
                    String name = SharedPreferencesManager.getBluetoothName(UnityPlayerNativeActivity.this);
                    String address = SharedPreferencesManager.getBluetoothAddress(UnityPlayerNativeActivity.this);
                    ToastUtils.show(UnityPlayerNativeActivity.this, "蓝牙连接成功：" + name);
                    UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setPrintfConnectStatus", "1");
                    UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setCurrentConnectPrintfDevice", name + ',' + address);
                }

            });
            printfManager.setConnectFailure(new PrintfManager.ConnectFailure() {
                @Override
                public void failure() {
                    UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setPrintfConnectStatus", "0");
                }
            });

            printfManager.defaultConnection();
        }
    //判断是否开启了蓝牙
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Reports "1" to Unity when an adapter exists and is enabled. It reports "0" when Bluetooth is
     * off or the device has no adapter. It also caches the adapter, which _ConnectPrintfDevice
     * later uses.
     */
    public void _IsOpenBluetooth(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            LogUtils.show("setBluetoothStatus 1 蓝牙已开");
            UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setBluetoothStatus", "1");
        }else{
            LogUtils.show("setBluetoothStatus 0 蓝牙没开");
            UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setBluetoothStatus", "0");

        }
    }
        //打印（地址，码）
        public void _StartPrintf(String url, String cody,String printfCount) {
            // Check order matters: a connection in progress reports status "2" and returns first.
            // Empty arguments come next. A connected printer gets the label; otherwise status "0"
            // is sent and the Bluetooth state is re-reported. printfCount must be a decimal
            // integer string, or Integer.parseInt throws NumberFormatException.
            LogUtils.show("startPrintf()");

            if (printfManager.isCONNECTING()){
                UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setPrintfConnectStatus", "2");
                ToastUtils.show(this,"蓝牙正在连接，请稍候。");
                return;
            }
            if (TextUtils.isEmpty(url)||TextUtils.isEmpty(cody) ||TextUtils.isEmpty(printfCount)) {
                ToastUtils.show(this, "打印内容为空");
                return;
            }
            ToastUtils.show(this,url + "," + cody + "," + printfCount);

            if (printfManager.isConnect()) {
                LogUtils.show("printfBitmap()");
                printfBitmap(url, cody, Integer.parseInt(printfCount));
            } else {
                LogUtils.show("setPrintfConnectStatus 0 未连接打印机");
                UnityPlayer.UnitySendMessage("(Singleton) AddressManager","setPrintfConnectStatus","0");
                //此时应判断是否开启蓝牙
                _IsOpenBluetooth();
            }

        }


        private void printfBitmap(String url, String ewm, int number) {

            // Builds a 380 x 380 white label with the QR code of url at the top and ewm centred
            // beneath it.
            Bitmap bitmap = Bitmap.createBitmap(ImageWidth, ImageWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            Bitmap qr = ZXingUtil.encodeQRCode(url, QRCodeWidth, QRCodeWidth);
            canvas.drawBitmap(qr, 20, 0, new Paint());


            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextSize(32);
            paint.setAntiAlias(true);
            float stringWidth = paint.measureText(ewm);

            // Centres the code text horizontally. For a text width of 100 px, x = (380 - 100) / 2
            // = 140. The baseline, one ascent below row 340, puts the text's top just under the QR
            // image, which occupies rows 0 to 339.
            canvas.drawText(ewm, (ImageWidth - stringWidth) / 2, QRCodeWidth - paint.ascent(), paint);


            try {
                Matrix m = new Matrix();

                // Rotates 180 degrees about (190, 190), the centre of the 380 px square, so the
                // rotated bitmap keeps the same bounds.
                m.setRotate(180f, 190f, 190f);
                Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, ImageWidth, ImageWidth, m, true);
                printfManager.printf(48, 50, bm, number, this);

            }catch (OutOfMemoryError e){
                // If allocating the rotated copy runs out of memory, the unrotated label is
                // printed instead.
                printfManager.printf(48, 50, bitmap, number, this);

            }
        }

    //打开蓝牙设备
        public void _OpenBuletoothSetting(){

            // The user's answer comes back with REQUEST_ENABLE_BT, which onActivityResult ignores.
            // Unity has to query the Bluetooth state again with _IsOpenBluetooth.
            LogUtils.show("openBluetoothSetting()");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT);
        }
    //开始搜索可连接蓝牙设备
        public void _StartSearchPrintfDevice(){
            //android 7.0 及以上需要获取地理位置权限
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                // Below Android 7.0 the search starts directly. From 7.0 on it needs location
                // permission, and a denied check asks for it so that the grant handler can start
                // the search, provided isLocaiton is false.
                startSearch();
            }else{
                if (SystemUtils.checkLocationPermission(this)){
                    startSearch();
                }
                else{
                    ToastUtils.show(this,"请求定位权限");
                    SystemUtils.getLocationPermission(this);
                }
            }

        }

        private void startSearch(){
            LogUtils.show("startSearchPrintfDevice()");
            // 清空列表
            bluetoothDeviceArrayList.clear();
            ToastUtils.show(this, "正在搜索");
            IntentFilter filters = new IntentFilter();
            //获得广播查询到的蓝牙设备
            filters.addAction(BluetoothDevice.ACTION_FOUND);
            //搜索结束广播
            filters.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            //蓝牙设备注册广播
            registerReceiver(mReceiver, filters);
            // The receiver is registered before discovery starts so no ACTION_FOUND broadcast is
            // missed. If Bluetooth is off, only the enable dialog is shown and the receiver stays
            // registered until _StopSearchBlueTooth runs.
            isRegister = true;

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                mBluetoothAdapter.startDiscovery();
                UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setBluetoothStatus", "2");
            }else{
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

            }
        }
    //停止搜索
        public void _StopSearchBlueTooth(){
            // The isRegister guard prevents a second unregisterReceiver call, which would throw
            // IllegalArgumentException. Any exception here is swallowed, so a repeated stop is
            // silent. Unity gets status "3" only when a registration was actually removed.
            try {
                if (mReceiver != null && isRegister) {
                    LogUtils.show("stopSearchPrintfDevice()");
                    UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setBluetoothStatus", "3");

                    this.unregisterReceiver(mReceiver);
                    isRegister = false;
                    ToastUtils.show(this, "搜索完成");
                }
            }catch (Exception e) {
            }
        }
//连接指定的蓝牙
        public void _ConnectPrintfDevice(String name, final String address){
            // Search is stopped first, then status "2" tells Unity a connection is in progress.
            // Opening the printer runs on a pool thread so the blocking connect stays off the
            // calling thread. A malformed address makes getRemoteDevice throw, and the catch only
            // prints the exception.
            LogUtils.show("connectPrintfDevice()");
            _StopSearchBlueTooth();
            ToastUtils.show(this,"正在连接...");
            UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setPrintfConnectStatus", "2");
            ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
            cachedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final BluetoothDevice mDevice = mBluetoothAdapter.getRemoteDevice(address);
                        printfManager.openPrinter(mDevice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        //接收搜索到的蓝牙
        private BroadcastReceiver mReceiver = new BroadcastReceiver() {
                // Each new device found during discovery that judge does not filter out is added
                // to the list and sent to Unity as a Device string. The discovery-finished
                // broadcast unregisters this receiver through _StopSearchBlueTooth.
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        // Get the BluetoothDevice object from the Intent
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if(!judge(device,bluetoothDeviceArrayList)){
                            bluetoothDeviceArrayList.add(device);
                            String str = new Device(device.getName(), device.getAddress()).toString();
                            LogUtils.show("find device " +str);
                            UnityPlayer.UnitySendMessage("(Singleton) AddressManager", "setNewBluetoothDevice",str);
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                        _StopSearchBlueTooth();
                    }
                }
        };

        public void _DisConnectPrintfDevice(){
            // Skipped when _InitPrintf never ran or no printer is connected.
            if (printfManager != null && printfManager.isConnect()) {
                LogUtils.show("disConnect PrintfDevice()");
                printfManager.disConnect("");
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data){
            // A REQUEST_PICK result yields a picked file that is handed to cropping. A REQUEST_CROP
            // result yields the cropped file, whose path is sent to Unity.
            if (resultCode == RESULT_OK) {
                if(requestCode == PicturePickUtils.REQUEST_PICK){
                    File file = picturePickUtils.getPictureFile(this,null, requestCode, data);
                    if(file!=null && file.exists()){
                        picturePickUtils.cropImageUriWithFile(this, null,file, 0, 0, 0, 0);
                    }
                    else{
                        ToastUtils.show(this,"获取相册图片失败");
                    }
                }

                else if(requestCode == PicturePickUtils.REQUEST_CROP){
                    File file = picturePickUtils.getPictureFile(this,null, requestCode, data);
                    if(file!=null && file.exists()){
                        String url = file.getAbsolutePath();
                        //这里调用unity方法
                        UnityPlayer.UnitySendMessage("(Singleton) AddressManager","SetPhotoAlbum",url);
                    }
                    else{
                        ToastUtils.show(this,"裁剪图片失败");
                    }
                }
            }
        }
    /*判断该设备是否应被过滤：为空、已存在或不是成像类设备*/
        private boolean judge(BluetoothDevice device, List<BluetoothDevice> list){
            // Returns true to skip a device. For example, a phone reports major class PHONE and is
            // skipped, a printer reporting IMAGING is kept, and a second ACTION_FOUND for an
            // already listed device is skipped by the contains check.
            if (device == null){
                return true;
            }
            boolean result = list.contains(device);
            if (result){
                return true;
            }
            if(device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING){
                return false;
            }
            else{
                return true;
            }
        }
        /**
         * Each case reads only the first grant result, and an empty array, which is what a
         * cancelled prompt gives, counts as denied. The call and storage cases return before super
         * is called; the location case and any unknown code reach super.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode){
                case SystemUtils.REQUEST_CALL_PHONE:{
                    if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.show(this, "请允许该权限");
                    } else {
                        // Dials the number stored by _OpenPhone.
                        SystemUtils.call(phone, this);
                    }
                }
                    return;
                case SystemUtils.REQUEST_STORAGE:{
                    if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.show(this, "请允许该权限");
                    } else {
                        // Completes the storage setup that onCreate skipped while the permission
                        // was missing.
                        CacheManager.init(this);
                        picturePickUtils = new PicturePickUtils();
                    }
                }
                    return;
                case SystemUtils.REQUEST_LOCATION:{

                    if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        ToastUtils.show(this, "请允许该权限");
                    } else {
                        // One permission code serves two features, so the flag set by _GetLocation
                        // decides which one resumes.
                        if (isLocaiton){
                            startLocation();
                        }else{
                            startSearch();
                        }

                    }
                }
                    break;

            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

}
