/*
 * Property names, and the value that enables the Redis worker id beans.
 */
package com.welsatro.library.snowflakid.configs;

/**
 * 配置常量
 */
public class Constant {
    public static final String ConfigPrefix = "app.id";
    public static final String Type = ConfigPrefix + ".type";
    public static final String TypeDef = "redis";
}
