package com.rensara.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class EGRSASignature {

    private static final String TAG = "EGRSASignature";

    public static final String SIGN_ALGORITHMS = "SHA256withRSA";

    /**
     * SHA256withRSA signature of content (UTF-8) with the Base64 PKCS#8 RSA private key, in Base64
     * on one line. A key that is missing or not such a key is logged and gives null, which the
     * request then sends as an empty sign.
     */
    public static String sign(String content, String key) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(key, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            EGUtil.log(TAG, "sign failed: " + e);
            return null;
        }
    }
}
