package com.lorvilio.jxtp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 按 format 解析时间字符串，如 parseTime("2015-06-01", "yyyy-MM-dd")
     */
    public static Date parseTime(String time, String format) throws ParseException {
        return new SimpleDateFormat(format, Locale.getDefault()).parse(time);
    }
}
