/*
 * Units in which a cache time-to-live amount is expressed.
 */
package com.welsatro.library.cache;

public enum TimeUnit {
    Days,
    Hours,
    Minutes,
    Seconds,
    Millis,
}
