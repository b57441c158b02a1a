/*
 * compile returns true only when the entire input fits the regex, and it compiles the pattern anew
 * on every call.
 */
package com.lorvilio.jxtp.util;

import java.util.regex.Pattern;

public class RegexUtil {

    public static boolean compile(String regex, String input){
        return Pattern.compile(regex).matcher(input).matches();
    }


    public static final String Regex_Mobile = "(\\+86)?(13|15|18)[0-9]{9}";
}
