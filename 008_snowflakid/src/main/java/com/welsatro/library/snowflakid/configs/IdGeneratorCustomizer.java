/*
 * Hook to adjust the generator options before they are installed.
 */
package com.welsatro.library.snowflakid.configs;

import com.github.yitter.contract.IdGeneratorOptions;

public interface IdGeneratorCustomizer {
    void customize(IdGeneratorOptions options);
}
