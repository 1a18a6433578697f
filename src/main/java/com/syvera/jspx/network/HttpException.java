/*
 * Checked exception that carries the HTTP status code of a failed request. A static lookup turns
 * any status code into a short fixed Chinese message, so callers can read getResponseCode from a
 * caught exception and pass it in to get display text.
 */
package com.syvera.jspx.network;

import javax.net.ssl.HttpsURLConnection;

public class HttpException extends Exception
{
    /**
     * Set only by the constructor; package-private, so code outside this package reads it through
     * getResponseCode.
     */
    int responseCode;

    public int getResponseCode()
    {
        return responseCode;
    }

    /**
     * Package-private, so only classes in this package, such as Network, create these. The
     * no-argument super call leaves getMessage returning null, so the status code is the only
     * detail carried.
     */
    HttpException(int c)
    {
        super();
        responseCode = c;
    }

    /**
     * Matches redirect, client-error and server-error codes against HttpURLConnection constants.
     * 307 is written as a literal because that class defines no constant for it. The method is
     * static and needs no instance.
     */
    public final static String getCodeMessage(int responseCode)
    {
        String str;
        switch (responseCode)
        {
            case HttpsURLConnection.HTTP_MOVED_PERM:
                str = "已被永远移走";
                break;
            case HttpsURLConnection.HTTP_MOVED_TEMP:
                str = "对象已移动";
                break;
            case HttpsURLConnection.HTTP_NOT_MODIFIED:
                str = "未修改";
                break;
            case 307:
                str = "临时重定向";
                break;
            case HttpsURLConnection.HTTP_BAD_REQUEST:
                str = "错误的请求";
                break;
            case HttpsURLConnection.HTTP_UNAUTHORIZED:
                str = "访问被拒绝，请重新登录";
                break;
            case HttpsURLConnection.HTTP_FORBIDDEN:
                str = "禁止访问";
                break;
            case HttpsURLConnection.HTTP_NOT_FOUND:
                str = "未找到";
                break;
            case HttpsURLConnection.HTTP_BAD_METHOD:
                str = "不允许的方法";
                break;
            case HttpsURLConnection.HTTP_NOT_ACCEPTABLE:
                str = "客户端浏览器不接受所请求页面的 MIME 类型";
                break;
            case HttpsURLConnection.HTTP_CLIENT_TIMEOUT:
                str = "请求超时";
                break;
            case HttpsURLConnection.HTTP_PRECON_FAILED:
                str = "前提条件失败";
                break;
            case HttpsURLConnection.HTTP_INTERNAL_ERROR:
                str = "内部服务器错误";
                break;
            case HttpsURLConnection.HTTP_NOT_IMPLEMENTED:
                str = "页眉值指定了未实现的配置";
                break;
            case HttpsURLConnection.HTTP_BAD_GATEWAY:
                str = "Web 服务器用作网关或代理服务器时收到了无效响应";
                break;
            case HttpsURLConnection.HTTP_UNAVAILABLE:
                str = "服务不可用";
                break;
            // Any code without a case, such as 200, 429 or 503, gets the generic network-error
            // text.
            default:
                str = "网络错误";
                break;
        }
        return str;
    }
}
