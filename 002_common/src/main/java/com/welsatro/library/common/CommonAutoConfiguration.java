/*
 * Marks an empty class as Spring Boot auto-configuration; it declares no beans.
 */
package com.welsatro.library.common;

import org.springframework.boot.autoconfigure.AutoConfiguration;

@AutoConfiguration
public class CommonAutoConfiguration {
}
