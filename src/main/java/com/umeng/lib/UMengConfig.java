/*
 * Reads online config parameters from MobclickAgent by key and converts them to a String, int,
 * long or boolean, with the number and boolean getters falling back to a default when a value
 * can't be parsed.
 */
package com.umeng.lib;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengConfig {
    public static String getString(Context context, String field){
        String value = MobclickAgent.getConfigParams(context, field);
        // An empty parameter is returned as null, so callers should test for null.
        if (true ==value.equals("")){
            value =null;
        }
        return value;
    }
    public static int getInteger(Context context, String field){
        int value =0;
        try {
            // A null, empty or non-numeric value makes parseInt throw, and the catch keeps 0; for
            // example "12" gives 12 and "abc" gives 0.
            value = Integer.parseInt(MobclickAgent.getConfigParams(context, field));
        }catch (Exception e){
        }
        return value;
    }
    public static long getLong(Context context, String field){
        long value =0;
        try {
            value = Long.parseLong(MobclickAgent.getConfigParams(context, field));
        }catch (Exception e){
        }
        return value;
    }
    public static boolean getBoolean(Context context, String field){
        boolean value =false;
        try {
            String v= MobclickAgent.getConfigParams(context, field);
            // The match is exact and case-sensitive, so "TRUE" or "1" stay false.
            if (true ==v.equals("true")){
                value =true;
            }
        }catch (Exception e){
        }
        return value;
    }
}
