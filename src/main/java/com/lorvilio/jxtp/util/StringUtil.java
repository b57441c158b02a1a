/*
 * Provides an MD5 hex helper, used here for password fields, and a member-price lookup that shows
 * a login prompt instead of the price to users who are not logged in or are guests.
 */
package com.lorvilio.jxtp.util;

import android.content.Context;

import com.lorvilio.jxtp.R;
import com.lorvilio.jxtp.common.CommonData;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    public static String md5(String string) {
        String md5Str = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null string throws
            // NullPointerException, which this catch does not handle.
            md.update(string.getBytes());
            // The digest is read as a positive BigInteger, so toString(16) has no leading zeros
            // and can be shorter than 32 characters; a digest whose first byte is 0x0F gives 31.
            BigInteger number = new BigInteger(1, md.digest());
            md5Str = number.toString(16).toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Str;
    }

    /**
     * 未登录或游客时返回登录提示，否则返回会员价格
     * 
     * @param context
     * @param price
     * @return
     */
    public static String getMemeberPrice(Context context, String price) {
        if (CommonData.mUserInfo == null) {
            return context.getString(R.string.login_to_see);
        }


        // visitor is compared with the string "1", so any other value, including null, is treated
        // as a member and gets the price.
        if ("1".equals(CommonData.mUserInfo.visitor)){
            return context.getString(R.string.login_to_see);
        }
        return price;
    }
}
