/*
 * Holds mutable static server hosts and login fields shared across the app. HOST starts empty, and
 * AllActionActivity overwrites it from the chosen menu item's Url.
 */
package com.syvera.jspx;

/**
 * 服务器地址与登录信息。地址写作 "host[:port]"，Network 在前面加上 http://。
 */
public class AppConstants
{
    /**
     * 培训站点，选择班级时设置
     */
    public static String HOST = "";
    /**
     * 新闻、首页菜单、版本、查询
     */
    public static String NEWSHOST = "203.0.113.30";
    /**
     * 系统维护信息
     */
    public static String MANAGEHOST = "203.0.113.31";
    /**
     * 安装与日活统计
     */
    public static String StatisticsHOST = "203.0.113.32:8080";

    // 以下三项作为请求头发送，不能为 null
    public static String username = "";
    public static String password = "";
    public static String proid = "";
}
