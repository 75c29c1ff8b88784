package com.obdero.platform.channelutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Configs: items separated by ';', each "advertiser,adId", in the order to load them, e.g.
 * "facebook,111_222;google,ca-app-pub-1/2". Mngo loads advertiser "facebook" through Audience
 * Network and passes any other to its Google path.
 */
public class AdvertisementMgr {
    private static List<AdItem> mAdItems = new ArrayList<AdItem>();

    /**
     * Replaces the list and tells whether it holds an ad to load.
     */
    public static boolean Init(String configs) {
        mAdItems = new ArrayList<AdItem>();
        if (configs == null) {
            return false;
        }
        for (String item : configs.split(";")) {
            String[] fields = item.split(",", -1);
            if (fields.length == 2) {
                mAdItems.add(new AdItem(fields[0], fields[1]));
            }
        }
        return !mAdItems.isEmpty();
    }

    /**
     * The first item in config order whose load has not failed; null when none is left.
     */
    public static AdItem GetSingleAdItem() {
        for (AdItem item : mAdItems) {
            if (item.status != 0) {
                return item;
            }
        }
        return null;
    }
}
