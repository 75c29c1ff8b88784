package com.rensara.utils;

/**
 * APPKEY is the key EGSDK.init receives (set by EGSDKImpl.init), with which EGUtil.getMd5Sign
 * signs requests. The provider fields are read from assets/rensara.properties by
 * NetWorkMgr.initPaymentParams.
 */
public class PayConfig {

    public static String APPKEY;

    public static String FORTUMO_SERVER_ID;
    public static String FORTUMO_INAPP_SECRET;

    public static String MOLSecret_Key;
    public static String MOLApplication_Code;

    public static String MIMOPAY_merchantCode;
    public static String MIMOPAY_secretKeyStaging;
    public static String MIMOPAY_secretKeyGateway;

    public static String cm_guid;
    public static String cm_secretKey;

    public static String upay_key;
    public static String upay_secret;
    public static String upay_channelkey;

    public static String mycard_KEY;
    public static String mycard_FacserviceID;
}
