/*
 * Binds app.id.type to an IdType, with Redis as the default when the property is not set.
 */
package com.welsatro.library.snowflakid.configs;

import static com.welsatro.library.snowflakid.configs.Constant.ConfigPrefix;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = ConfigPrefix)
public class ConfigProperties {
    IdType type = IdType.Redis;

    public IdType getType() {
        return type;
    }

    public void setType(IdType type) {
        this.type = type;
    }
}
