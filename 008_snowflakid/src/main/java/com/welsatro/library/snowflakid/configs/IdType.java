/*
 * Values accepted by app.id.type; ConfigProperties defaults to Redis.
 */
package com.welsatro.library.snowflakid.configs;

public enum IdType {
    Redis,
    Single
}
