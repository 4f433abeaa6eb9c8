/*
 * Holds the string status codes stored in Result.resultCode; ResultUtil sets OK, BusinessError and
 * ValidERROR.
 */
package com.welsatro.library.common;

public class ResultCode {
    //未知错误
    public static String Unknown = "0000";

    //未登录
    public static String UnLogin = "0001";

    //成功
    public static String OK = "0002";
    //业务错误
    public static String BusinessError = "0003";
    //验证错误
    public static String ValidERROR = "0004";
}
