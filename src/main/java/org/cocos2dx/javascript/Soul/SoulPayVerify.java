/*
 * Verifies purchase tokens one at a time by posting a form to a verification server and passing
 * the outcome to the registered VerifyEventListener. addValue queues a token, and nextVerify
 * starts the next one only when none is in flight. startVerify removes the token, posts, and
 * treats a resdata block with purchaseState and consumptionState both 0 as success, which also
 * sends revenue and verify events. After each answer or IOException it clears the flag and calls
 * nextVerify again, so one addValue call drains the whole queue on its thread.
 */
package org.cocos2dx.javascript.Soul;

import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.SoulSdk;
import org.cocos2dx.lib.Cocos2dxHelper;
import okhttp3.FormBody;

public class SoulPayVerify {
    /**
     * Tokens waiting for verification; HashMap iteration order decides which one goes next, not
     * arrival order.
     */
    private HashMap<String, Bundle> mPayList;
    /**
     * True while a request is running; nextVerify returns early while it is set.
     */
    private Boolean mVerifyState = false;
    private VerifyEventListener mEventListener;
    /**
     * The system property, when set, overrides the default endpoint.
     */
    private String mUrl = System.getProperty("soul.pay.verify.url", "https://pay.example/v1/android/verify");
    /**
     * Filled asynchronously by init; requests sent before the Adjust callback carry the initial
     * value.
     */
    private String mGpsAdid = "";

    private static SoulPayVerify mInstace;

    /**
     * The first call also runs init, starting the ad ID read.
     */
    public static SoulPayVerify getInstance() {
        if (mInstace == null) {
            mInstace = new SoulPayVerify();
            mInstace.init();
        }
        return mInstace;
    }

    void init() {
        mPayList = new HashMap<>();
        Adjust.getGoogleAdId(Cocos2dxHelper.getActivity(), new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                mGpsAdid = googleAdId;
            }
        });
    }

    void setEventVerify(VerifyEventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Adding the same token again replaces its pending entry instead of queueing a duplicate.
     */
    public void addValue(String token, String productId, double price, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        bundle.putString("currency", currency);
        bundle.putDouble("price", price);
        mPayList.put(token, bundle);
        Log.w("SoulPayVerify", "添加验证:" + token + "  " + productId);
        nextVerify();
    }

    private void nextVerify() {
        if (mVerifyState) {
            return;
        }

        if (mPayList.isEmpty()) {
            return;
        }

        Iterator<String> iterator = mPayList.keySet().iterator();
        if (iterator.hasNext()) {
            String token = iterator.next();
            Bundle bundle = mPayList.get(token);
            startVerify(token, bundle);
        }
    }

    private void startVerify(String token, Bundle bundle) {

        String productId = bundle.getString("productId");
        String currency = bundle.getString("currency");
        // getDouble gives 0.0 when the key is absent.
        Double price = bundle.getDouble("price");

        Log.w("SoulPayVerify", "开始验证:" + token + "  " + productId);
        mVerifyState = true;
        // Leaves the queue whatever the answer, so a refused or failed token is not verified again.
        mPayList.remove(token);

        FormBody body = new FormBody.Builder()
                .add("productId", productId)
                .add("packageName", Cocos2dxHelper.getActivity().getPackageName())
                .add("token", token)
                .add("version", SoulSdk.getVersion())
                .add("adid", Adjust.getAdid())
                .add("uid", SoulSdk.getAndroidId())
                .add("gps_adid",mGpsAdid)
                .add("event","YOUR_ADJUST_EVENT_TOKEN")
                .add("apptoken","YOUR_ADJUST_APP_TOKEN")
                .add("revenue",String.valueOf(price))
                .add("currency",currency)
                .build();

        try {
            // Runs on the thread that called addValue, which is SoulPay's worker in the shown
            // flow.
            String json = SoulHttp.sendPost(mUrl, body);
            JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
            JsonObject jsonResult = null;
            if (jsonObject.has("resdata")) jsonResult = jsonObject.getAsJsonObject("resdata");

            // 不同的订单存在退款 purchaseState > 0
            if (null != jsonResult) {
                int purchaseState = jsonResult.get("purchaseState").getAsInt();
                int consumptionState = jsonResult.get("consumptionState").getAsInt();
                int purchaseType = jsonResult.get("purchaseType").getAsInt();
                String orderId = jsonResult.get("orderId").getAsString();

                // Success needs both states 0; for example purchaseState 1 goes to onVerifyFail.
                if (purchaseState == 0 && consumptionState == 0) {
                    if (null != mEventListener) mEventListener.onVerifySuc(token, productId, orderId, purchaseType);
                    SoulEvnt.event_revenue(orderId,price,currency);
                    // Joined with "{&&}", e.g. "gem_1{&&}GPA.1{&&}0".
                    String evenString = productId + "{&&}" + orderId + "{&&}" + purchaseType;
                    SDKWrapper.getInstance().event("SOUL_SDK_PAY_VERIFY", evenString);
                } else {
                    if (null != mEventListener) mEventListener.onVerifyFail(token, productId);
                }

            } else {
                if (null != mEventListener) mEventListener.onVerifyFail(token, productId);
            }

            // Clearing the flag before nextVerify lets the recursive call start the next queued
            // token.
            mVerifyState = false;
            nextVerify();
        } catch (IOException e) {
            e.printStackTrace();
            if (null != mEventListener) mEventListener.onVerifyFail(token, productId);
            mVerifyState = false;
            nextVerify();
        }
    }

}
