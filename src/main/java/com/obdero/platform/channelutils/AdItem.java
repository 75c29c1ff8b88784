package com.obdero.platform.channelutils;

/**
 * One rewarded video ad; status 0 means its load failed and it is skipped.
 */
public class AdItem {
    public String adId;
    public String advertiser;
    public int status = 1;

    public AdItem(String advertiser, String adId) {
        this.advertiser = advertiser;
        this.adId = adId;
    }
}
