package com.lorvilio.jxtp.util;

import java.util.regex.Pattern;

public class RegexUtil {

    public static boolean compile(String regex, String context){
        return Pattern.compile(regex).matcher(context).matches();
    }


    public static final String Regex_Mobile = "(\\+86)?(13|15|18)[0-9]{9}";
}
