/*
 * Orders contacts by the upper-cased first letter of jpname; names that are empty or do not start
 * with a letter get key 0 and sort before A to Z.
 */
package com.lorvilio.jxtp.util;

import android.text.TextUtils;

import com.lorvilio.jxtp.mobile.ContactInfo;

import java.util.Comparator;

public class ContactComparator implements Comparator<ContactInfo> {

    @Override
    public int compare(ContactInfo lhs, ContactInfo rhs) {
        int left = parseStringToInt(lhs.jpname);
        int right = parseStringToInt(rhs.jpname);
        return left > right ? 1 : (left < right ? -1 : 0);
    }

    private int parseStringToInt(String py) {
        int result = 0;
        // RegexUtil.compile needs a full match, and "[A-Za-z].*" tests only that the first
        // character is a letter; for example "li" gives 'L', key 76.
        if (!TextUtils.isEmpty(py) && RegexUtil.compile("[A-Za-z].*", py)) {
            result = py.toUpperCase().toCharArray()[0];
        }
        return result;
    }
}
