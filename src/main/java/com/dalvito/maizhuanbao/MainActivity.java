/*
 * Unity activity that offers location and payment entry points to the Unity side and reports
 * results back through UnitySendMessage to the object named in unityobject. Location uses a Baidu
 * LocationClient whose listener turns each fix into JSON for the AddressCallback method. Payment
 * builds a MobPay order and sends progress and outcome strings to AndroidPayCallback. onCreate
 * must run before initLocationService, because it creates the listener that gets registered.
 * initLocationService must run before startLocationService or stopLocationService, which use the
 * client it creates.
 */
package com.dalvito.maizhuanbao;

import android.os.Bundle;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mob.paysdk.AliPayAPI;
import com.mob.paysdk.MobPayAPI;
import com.mob.paysdk.OnPayListener;
import com.mob.paysdk.PayOrder;
import com.mob.paysdk.PayResult;
import com.mob.paysdk.PaySDK;
import com.mob.paysdk.WXPayAPI;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

    public LocationClient mLocationClient = null;
    public BDLocationListener mListener;//定义BDLocationListener()的派生类对象//

    private static final int PHOTO_CODE = 1;
    private static final int PHOTORESOULT = 2;
    private static final int STORAGE_CODE = 11;
    public static final String FILE_NAME = "image.png";
    /**
     * Every UnitySendMessage call in this class targets this name, which Unity matches against a
     * scene object's name.
     */
    private String unityobject = "(Singleton) " + "AddressManager";
    private String payBody = "买砖宝";
    private boolean STORAGE_FLAG = false;

    /**
     * Values for the way argument of CreateOrderAndPay; None, and any value other than 1 or 2,
     * selects no channel.
     */
    private static final int None = 0;
    private static final int WXPay = 1;
    private static final int AliPay = 2;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that initLocationService can register it; an earlier call would register
        // a null listener.
        mListener = new MyLocationListener();
    }

    /**
     * Each call builds a new client and replaces mLocationClient, so start and stop act only on
     * the latest one.
     */
    public void initLocationService() {
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(mListener);

        LocationClientOption option = new LocationClientOption();
// 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
// 返回的定位结果坐标类型为gcj02
        option.setCoorType("gcj02");
// 设置发起定位请求的间隔时间为5000ms
        option.setScanSpan(5000);
// 返回的定位结果包含地址信息
        option.setIsNeedAddress(true);
// 返回的定位结果包含手机机头的方向
        option.setNeedDeviceDirect(true);

        option.setOpenGps(true);

        mLocationClient.setLocOption(option);

        // The listener stops the client after the first non-null fix, so the 5000 ms scan span
        // still yields one report per start.
        mLocationClient.requestLocation();
        mLocationClient.start();
    }

    /**
     * Resumes reports after the listener has stopped the client; fails with NullPointerException
     * if initLocationService never ran.
     */
    public void startLocationService() {
        mLocationClient.start();
    }

    public void stopLocationService() {
        mLocationClient.stop();
    }

    /**
     * 创建订单及调用mobpay
     * @param way  0-无 1-微信 2-支付宝
     */
    public void CreateOrderAndPay(String id, String name, int Money, int way){
        // 创建订单
        PayOrder order = new PayOrder();
        order.setOrderNo(id);
        order.setAmount(Money);
        order.setSubject(name);
        order.setBody(payBody);

        MobPayAPI payAPI = null;

        // The channel name goes to Unity before payment starts, so Unity first gets "WX" or "ali"
        // and later gets a result string.
        if(way == WXPay){
            payAPI = PaySDK.createMobPayAPI(WXPayAPI.class);
            UnityPlayer.UnitySendMessage(unityobject, "AndroidPayCallback", "WX");
        }
        else if(way == AliPay){
            payAPI = PaySDK.createMobPayAPI(AliPayAPI.class);
            UnityPlayer.UnitySendMessage(unityobject, "AndroidPayCallback", "ali");
        }

        // 未选择支付渠道
        if (payAPI == null) {
            // Any way other than 1 or 2 ends here, and no message is sent to Unity.
            return;
        }

        // 调起支付
        payAPI.pay(order, new OnPayListener<PayOrder>() {


            // 支付回调
            @Override
            public void onPayEnd(PayResult result,
                                 PayOrder order,
                                 MobPayAPI scope) {
                // Results are '+'-separated strings: success with ticket id T arrives as
                // "true+成功支付+ T", and each other listed result as "false+" plus a reason; an
                // unlisted result sends nothing.
                if (result == PayResult.PAYRESULT_OK) {
                    UnityPlayer.UnitySendMessage(unityobject, "AndroidPayCallback", "true+成功支付+ " + order.getTicketId());
                } else if (result == PayResult.PAYRESULT_CANCEL) {
                    UnityPlayer.UnitySendMessage(unityobject, "AndroidPayCallback", "false+支付已取消");
                } else if (result == PayResult.PAYRESULT_ERROR) {
                    UnityPlayer.UnitySendMessage(unityobject, "AndroidPayCallback", "false+支付错误");
                } else if (result == PayResult.PAYRESULT_INVALID_CHANNEL) {
                    UnityPlayer.UnitySendMessage(unityobject, "AndroidPayCallback", "false+支付渠道未开通");
                } else if (result == PayResult.PAY_RESULT_UNSUPPORT) {
                    UnityPlayer.UnitySendMessage(unityobject, "AndroidPayCallback", "false+支付渠道app未安装或者版本太低");
                }
            }

            // 确认是否调用sdk
            @Override
            public boolean onWillPay(String channelName,
                                     PayOrder order,
                                     MobPayAPI scope) {
                // 用MobPay提供的渠道直接支付
                return false;
            }

        });
    }

    /**
     * Sends one JSON message per non-null fix and then stops the client; a null fix leaves the
     * client running.
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null){
                JSONObject jo = new JSONObject();
                try {

                    // The location type travels under error_code, and longitude under the key
                    // "lontitude", which Unity must read with that exact spelling.
                    jo.put("error_code", bdLocation.getLocType());
                    jo.put("time", bdLocation.getTime());
                    jo.put("latitude", bdLocation.getLatitude());
                    jo.put("lontitude",bdLocation.getLongitude());
                    jo.put("radius", bdLocation.getRadius());
                    jo.put("direction",bdLocation.getDirection());

                    // 网络定位结果，附带地址信息
                    if(bdLocation.getLocType()== BDLocation.TypeNetWorkLocation){
                        // Address fields are nested under netWorkInfo only for network-based
                        // fixes; other fix types carry coordinates only.
                        JSONObject netWorkInfo = new JSONObject();
                        netWorkInfo.put("address", bdLocation.getAddrStr());
                        netWorkInfo.put("province", bdLocation.getProvince());
                        netWorkInfo.put("city", bdLocation.getCity());
                        netWorkInfo.put("city_code", bdLocation.getCityCode());
                        netWorkInfo.put("district", bdLocation.getDistrict());
                        netWorkInfo.put("street", bdLocation.getStreet());
                        netWorkInfo.put("street_number", bdLocation.getStreetNumber());

                        jo.put("netWorkInfo",netWorkInfo);
                    }

                } catch (JSONException e) {
                    // A failed put is only logged, and the fields added before it are still sent
                    // below.
                    Log.i("address", e.toString());
                }

                Log.i("address", jo.toString());
                UnityPlayer.UnitySendMessage(unityobject, "AddressCallback", jo.toString());
                mLocationClient.stop();
            }
        }
    }
}
