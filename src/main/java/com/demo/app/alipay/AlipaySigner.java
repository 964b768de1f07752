/*
 * Signs order text for Alipay with SHA1withRSA, using a Base64 PKCS#8 RSA private key, and returns
 * the signature as one-line Base64.
 */
package com.demo.app.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：RSA(SHA1)私钥签名，结果为Base64
 */
public final class AlipaySigner {

    /**
     * @param content    待签名的订单信息
     * @param privateKey Base64编码的PKCS#8私钥
     * @return Base64签名，失败时返回null
     */
    public static String sign(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the encoded signature free of line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
