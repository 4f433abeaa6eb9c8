/*
 * Binds the app.cache token time-out as a Duration, forty minutes unless set; Boot converts values
 * such as 30m or 2h.
 */
package com.welsatro.library.cache;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "app.cache")
public class AppCacheProperties {

    private Duration tokenTimeOut = Duration.ofMinutes(40);

    public Duration getTokenTimeOut() {
        return tokenTimeOut;
    }

    public void setTokenTimeOut(Duration tokenTimeOut) {
        this.tokenTimeOut = tokenTimeOut;
    }

}
