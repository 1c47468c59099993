/*
 * Wraps Google Play Billing for one-time (INAPP) products behind a lazily created singleton whose
 * init must run first, because it creates the maps and the client. Product details fetched after
 * connecting are cached in _goodsMap, and a purchase request is refused until its product is
 * there. payItem first queries owned purchases, consumes each one, then launches the billing flow.
 * The outcome arrives in handlePurchase, which reports events to SDKWrapper and sends
 * unacknowledged purchases to SoulPayVerify on a single worker thread. A verification success
 * comes back through onVerifySuc and consumes the token, and the consume listener then reports the
 * success.
 */
package org.cocos2dx.javascript.Soul;

import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLocalStorage;

/**
 * Implements VerifyEventListener so SoulPayVerify can hand server verification results back; init
 * registers this instance as that listener.
 */
public class SoulPay implements VerifyEventListener {
    public static String TAG = "SoulPay";
    /**
     * Shared instance read by the anonymous billing listeners, which reach state through it rather
     * than through an enclosing reference.
     */
    private static SoulPay mInstace;
    /**
     * Product IDs requested before the billing connection was OK; onBillingSetupFinished queries
     * them again once setup succeeds.
     */
    private List<String> _products;
    /**
     * Product ID to ProductDetails, filled by query responses; getPrice, handlePurchase, payItem
     * and isCanPay all read it, so a product not fetched yet cannot be paid for or priced.
     */
    private HashMap<String, ProductDetails> _goodsMap;
    private BillingClient billingClient;
    /**
     * Stays at -100 until setup reports a code, so isConnection is false until
     * onBillingSetupFinished stores OK.
     */
    private int _bResponseCode = -100;
    /**
     * Set by payItem and cleared after the owned-purchase query; cancel, fail and pending events
     * name the product from here.
     */
    private String mCurPayShopName = "";//当前的支付商品
    /**
     * Last value passed to onVerifySuc, 0 before any verification; it is written into the result
     * event string.
     */
    private int purchaseType = 0;//支付类型
    /**
     * Purchase token to a Bundle holding product and orderId; the consume and acknowledge
     * listeners look the token up here to find the product for the success event.
     */
    private HashMap<String, Bundle> mVerifyGoods; // 验证物品
    // One worker thread: verifications run one at a time, in the order the purchases arrived.
    private final ExecutorService mVerifyThread = Executors.newSingleThreadExecutor();

    /**
     * Stores the setup response code on the singleton and, on OK, sends the product query that was
     * waiting for a connection.
     */
    private BillingClientStateListener _billingListener() {
        return new BillingClientStateListener() {

            @Override
            public void onBillingServiceDisconnected() {
                // Only logs; the stored response code is left as it was.
                Log.e("SoulPay", "谷歌支付链接断开");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any code other than OK leaves isConnection false, so later getGoodsInfo calls
                // are held in _products instead of sent.
                mInstace._bResponseCode = billingResult.getResponseCode();
                if (mInstace._bResponseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("SoulPay", "onBillingSetupFinished: 谷歌支付链接成功");
                    // 连接前请求的商品在连接成功后拉取
                    if (null != mInstace._products && !mInstace._products.isEmpty()) {
                        mInstace.getGoodsInfo(mInstace._products);
                    }
                } else {
                    Log.e("SoulPay", "getResponseCode: " + mInstace._bResponseCode);
                }
            }
        };
    }

    /**
     * Creates the instance on first call; init must then be called once, since the constructor
     * leaves the maps and billing client null.
     */
    public static SoulPay getInstance() {
        if (mInstace == null) {
            mInstace = new SoulPay();
        }
        return mInstace;
    }

    /**
     * Receives the results of launchBillingFlow; OK with a null list falls through to the last
     * branch and is reported as a failure.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener() {
        return (billingresult, list) -> {
            if (billingresult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                for (Purchase purchase : list) {
                    handlePurchase(purchase);
                }
            } else if (billingresult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.e("SoulPay", "onPurchasesUpdated: " + billingresult.getResponseCode());
                SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_CANCEL", getInstance().mCurPayShopName);
            } else {
                // Handle any other error codes.
                Log.e("SoulPay", "onPurchasesUpdated: User cancel");
                SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_FAIL", getInstance().mCurPayShopName);
            }
        };
    }

    /**
     * Merges returned details into _goodsMap keyed by product ID, so a repeated query overwrites
     * earlier entries; the response code is not checked, only the list.
     */
    private ProductDetailsResponseListener responseListener() {
        return (billingResult, list) -> {
            for (int i = 0; i < list.size(); ++i) {
                String productId = list.get(i).getProductId();
                mInstace._goodsMap.put(productId, list.get(i));
            }
            Log.e("SoulPay", list.isEmpty() ? "拉取失败" : "拉取成功");
        };
    }

    /**
     * Connection is asynchronous; the outcome arrives in _billingListener, which sets the state
     * isConnection reads.
     */
    public void connection() {
        Log.e("SoulPay", "是否准备完成 " + billingClient.isReady());
        billingClient.startConnection(_billingListener());
    }

    /**
     * Queries INAPP details when connected, or stores the list for replay after setup; for
     * example, ["a","b"] passed before connecting is kept in _products and queried once setup
     * reports OK.
     */
    public void getGoodsInfo(List<String> products) {
        if (isConnection()) {
            List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            for (int i = 0; i < products.size(); ++i) {
                productList.add(QueryProductDetailsParams.Product.newBuilder().setProductId(products.get(i)).setProductType(BillingClient.ProductType.INAPP).build());
            }

            final QueryProductDetailsParams queryProductDetailsParams =
                    QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, responseListener());
        } else {
            // Replaces any earlier pending list rather than merging with it.
            _products = products;
        }
    }

    /**
     * Returns the formatted price of the product's one-time offer, or "???" while its details have
     * not been fetched.
     */
    public String getPrice(String goodID) {
        if (_goodsMap.containsKey(goodID)) {
            ProductDetails.OneTimePurchaseOfferDetails details = _goodsMap.get(goodID).getOneTimePurchaseOfferDetails();
            return details.getFormattedPrice();
        } else {
            return "???";
        }
    }

    /**
     * Order matters: the maps must exist before any listener runs; SoulPayVerify.getInstance also
     * runs that class's init here; then the client is built and connection starts.
     */
    public void init() {
        _goodsMap = new HashMap<>();
        mVerifyGoods = new HashMap<>();
        SoulPayVerify.getInstance().setEventVerify(this);
        // enablePendingPurchases lets purchases in PENDING state reach handlePurchase through the
        // listener attached here.
        billingClient = BillingClient.newBuilder(Cocos2dxHelper.getActivity()).setListener(purchasesUpdatedListener()).enablePendingPurchases().build();
        connection();
    }

    /**
     * First reports a detailed result event when the product's details are known, then decides by
     * purchase state whether to report success, start verification, or report pending or failure.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getProducts().size() > 0) {
            String productId = purchase.getProducts().get(0);
            if (_goodsMap.containsKey(productId)) {
                ProductDetails.OneTimePurchaseOfferDetails details = _goodsMap.get(productId).getOneTimePurchaseOfferDetails();
                // Price micros to units, e.g. 1990000 becomes 1.99.
                double price = details.getPriceAmountMicros() / 1000000.0;
                String currency = details.getPriceCurrencyCode();
                String string = details.getFormattedPrice();
                // Fields joined by '#': product, order, purchaseType, price, currency, state,
                // formatted price, e.g. "gem_1#GPA.1#0#1.99#USD#1#$1.99".
                String event = String.format("%s#%s#%s#%s#%s#%s#%s", productId, purchase.getOrderId(), purchaseType, price, currency, purchase.getPurchaseState(), string);

                SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_RESULT", event);
            }
        }

        // Purchased and already acknowledged reports success at once; unacknowledged with known
        // details goes to verification; unacknowledged with unknown details gets no further event.
        if (purchase.getProducts().size() > 0 && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            String productId = purchase.getProducts().get(0);
            // Already acknowledged, so it is not sent for server verification again.
            if (purchase.isAcknowledged()) {
                SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_SUC", productId);
            } else if (_goodsMap.containsKey(productId)) {
                double price = _goodsMap.get(productId).getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1000000.0;
                String currency = _goodsMap.get(productId).getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
                handlerPayverify(purchase.getPurchaseToken(), productId, purchase.getOrderId(), price, currency);
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e("SoulPay", "handlePurchase: 未完成支付");
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_PENDING", mCurPayShopName);
        } else {
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_FAIL", mCurPayShopName);
            Log.e("SoulPay", "handlePurchase: 物品处理 " + purchase.getPurchaseState());
        }
    }

    /**
     * True once setup has reported OK.
     */
    public boolean isConnection() {
        return _bResponseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * True once at least one product's details have been fetched; it does not check the
     * connection.
     */
    public boolean isCanPay() {
        return !_goodsMap.isEmpty();
    }

    //支付验证
    void handlerPayverify(String token, String productId, String orderId, double price, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString("product", productId);
        bundle.putString("orderId", orderId);
        mVerifyGoods.put(token, bundle);

        Runnable runnable = () -> {
            SoulPayVerify.getInstance().addValue(token, productId, price, currency);
        };
        // Verification runs off the calling thread; SoulPayVerify's request and its onVerifySuc or
        // onVerifyFail callbacks therefore run on the worker.
        mVerifyThread.execute(runnable);
        Log.w("SoulPay", "支付验证: " + token + " " + productId);
    }

    /**
     * 消耗商品
     */
    public void consume(String token, String orderId) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        ConsumeResponseListener listener = acknowledgePurchaseResponseListener;
        billingClient.consumeAsync(consumeParams, listener);
        Log.e(SoulPay.class.getName(), "consume: " + token + "   " + orderId);
    }

    /**
     * Reports success only when the consume is OK and the token was recorded in mVerifyGoods, then
     * logs a Firebase "Purchase" event with an empty bundle.
     */
    private ConsumeResponseListener acknowledgePurchaseResponseListener = (billingResult, token) -> {
        Log.e(SoulPay.class.getName(), "ConsumeResponseListener: " + token + "   " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && mVerifyGoods.containsKey(token)) {
            Bundle bundle = mVerifyGoods.get(token);
            String product = bundle.getString("product");
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_SUC", product);
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext());
            mFirebaseAnalytics.logEvent("Purchase", new Bundle());
            // The stored key marks that this Adjust event was sent, so later successes do not send
            // it again.
            if (!Cocos2dxLocalStorage.hasKey("pbrgcc")) {
                SoulEvnt.event_adjust("pbrgcc");
                Cocos2dxLocalStorage.setItem("pbrgcc", "1");
            }
        }
    };

    /**
     * 订阅商品权益
     */
    private void subsConsume(String token, String orderId) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(token)
                        .build();

        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Bundle bundle = mVerifyGoods.get(token);
                String product = bundle.getString("product");
                SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_SUC", product);
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext());
                mFirebaseAnalytics.logEvent("Purchase", new Bundle());
                if (!Cocos2dxLocalStorage.hasKey("pbrgcc")) {
                    SoulEvnt.event_adjust("pbrgcc");
                    Cocos2dxLocalStorage.setItem("pbrgcc", "1");
                }
            }
        });
    }

    //恢复订单
    protected PurchasesResponseListener purchasesResponseListener() {
        return (billingResult, list) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                for (Purchase purchase : list) {
                    String productId = purchase.getProducts().get(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("product", productId);
                    bundle.putString("orderId", purchase.getOrderId());
                    mVerifyGoods.put(purchase.getPurchaseToken(), bundle);
                    // Consumption is asynchronous; the billing flow below is launched without
                    // waiting for these results.
                    consume(purchase.getPurchaseToken(), purchase.getOrderId());
                }
                if (!mCurPayShopName.isEmpty()) {
                    // payItem checked that this key is in the map before setting mCurPayShopName.
                    ProductDetails goodsdetal = mInstace._goodsMap.get(mCurPayShopName);
                    List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<BillingFlowParams.ProductDetailsParams>();
                    productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(goodsdetal).setOfferToken("").build());
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParams);
                    billingClient.launchBillingFlow(Cocos2dxHelper.getActivity(), builder.build());
                }
                // Cleared only when the query returned OK; after a failed query the name stays,
                // and the next OK query launches that product's flow.
                mCurPayShopName = "";
            }
        };
    }

    /**
     * Its result goes to purchasesResponseListener, which also serves as the first step of
     * payItem.
     */
    public void queryMakeOder() {
        // 查询是否存在未完成订单
        // 支付流程:购买 -> 消耗
        // 恢复流程:查询 -> 消耗
        QueryPurchasesParams.Builder params2 = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP);
        billingClient.queryPurchasesAsync(params2.build(), purchasesResponseListener());
    }

    //查询历史订单
    public void queryHistoryOder(boolean isResume) {
        final String type = BillingClient.ProductType.INAPP;
        QueryPurchaseHistoryParams params = QueryPurchaseHistoryParams.newBuilder().setProductType(type).build();
        billingClient.queryPurchaseHistoryAsync(params, (billingResult, list) -> {
            if (list != null) {
                Log.i("SoulPay", "processPurchases: " + list.size() + " purchase(s)");
                StringBuilder productIds = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    PurchaseHistoryRecord purchase = list.get(i);
                    if (purchase.getProducts().size() != 0) {
                        String productId = purchase.getProducts().get(0);
                        productIds.append(productId).append(i != list.size() - 1 ? "&" : "");
                        Log.i("SoulPay ", " 商品ID: " + purchase.getProducts().get(0) + " 数量: " + purchase.getQuantity());
                    }
                }
                if (productIds.length() > 0 && isResume) {
                    SDKWrapper.getInstance().event("SOUL_SDK_PAY_RESUME_ITEM", productIds.toString());
                }
            }
        });
    }

    //支付
    public void payItem(String product) {
        if (!mInstace._goodsMap.containsKey(product)) {
            Log.e(TAG, "商品不存在" + product);
            return;
        }
        mCurPayShopName = product;
        queryMakeOder();
    }

    // 验证成功,消耗物品
    public void verifyConsume(String token, String product, String orderId) {
        consume(token, orderId);
    }

    @Override
    public void onVerifySuc(String token, String product, String orderId, int purchaseType) {
        this.purchaseType = purchaseType;
        verifyConsume(token, product, orderId);
    }

    @Override
    public void onVerifyFail(String token, String product) {
        SDKWrapper.getInstance().event("SOUl_SDK_PAY_ITEM_FAIL", product);
        Log.e("SoulPay", "验证失败: " + token);
    }

}
