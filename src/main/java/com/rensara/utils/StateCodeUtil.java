package com.rensara.utils;

import android.content.Context;

/**
 * Text for a server or SDK state code (see the codes in EGSDKMgr), from the string resource
 * "eg_state_code_<code>", a minus sign written as "m" (-1 is "eg_state_code_m1"). A code without
 * its own text gets "eg_state_code_other" with the number.
 */
public class StateCodeUtil {

    public static String getStringByCode(Context context, int code) {
        String name = "eg_state_code_" + (code < 0 ? "m" + (-code) : String.valueOf(code));
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id != 0) {
            return context.getString(id);
        }
        id = context.getResources().getIdentifier("eg_state_code_other", "string", context.getPackageName());
        return context.getString(id, code);
    }
}
