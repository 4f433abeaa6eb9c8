/*
 * Optional hook to adjust the Blaze-Persistence configuration before its criteria builder factory
 * is built.
 */
package com.welsatro.library.jpa.configs;

import com.blazebit.persistence.spi.CriteriaBuilderConfiguration;

public interface BlazePersistenceConfigCustomizer {

    void customize(CriteriaBuilderConfiguration config);
}
