/*
 * Converts between Date and String using a pattern supplied by the caller, building a new
 * SimpleDateFormat on each call.
 */
package com.syvera.jspx;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串互转
 */
public class Static
{
    /**
     * @return 无法按 pattern 解析时为 null
     */
    public static Date strToDate(String str, String pattern)
    {
        try
        {
            // A fresh formatter per call avoids sharing SimpleDateFormat, which is not
            // thread-safe, between callers.
            return new SimpleDateFormat(pattern).parse(str);
        }
        catch (ParseException e)
        {
            return null;
        }
    }

    /**
     * @return date 为 null 时为 ""
     */
    public static String dateToStr(Date date, String pattern)
    {
        if (date == null)
            return "";
        return new SimpleDateFormat(pattern).format(date);
    }
}
