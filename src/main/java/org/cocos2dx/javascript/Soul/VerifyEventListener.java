/*
 * One of the two methods is called for each checked token; a success also carries the order id and
 * the purchase type.
 */
package org.cocos2dx.javascript.Soul;

/**
 * The pay server's verdict on a purchase token, from SoulPayVerify to SoulPay.
 */
public interface VerifyEventListener {
    void onVerifySuc(String token, String product, String orderId, int purchaseType);

    void onVerifyFail(String token, String product);
}
