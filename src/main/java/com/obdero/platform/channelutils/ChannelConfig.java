/*
 * Compile-time String constants, which Java inlines into the classes that read them, so changes
 * need a full rebuild.
 */
package com.obdero.platform.channelutils;

/**
 * 渠道参数，传给 EGSDK.init；MNGO_APPID 须为整数文本
 */
public class ChannelConfig {
    public static final String MNGO_APPID = "10000";
    public static final String MNGO_CLIENT_APPKEY = "YOUR_MNGO_CLIENT_APPKEY";
    public static final String MNGO_CHANNELID = "YOUR_MNGO_CHANNELID";
}
