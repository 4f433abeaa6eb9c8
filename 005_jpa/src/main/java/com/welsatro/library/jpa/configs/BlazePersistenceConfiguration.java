/*
 * Builds the Blaze-Persistence CriteriaBuilderFactory from the default configuration and registers
 * a custom bitwise JPQL function for the PostgreSQL, MySQL and MySQL 8 dialects. An optional
 * customizer can then adjust the configuration before the factory is bound to the JPA
 * EntityManagerFactory. A Querydsl query factory is built on top of it with the shared
 * EntityManager. As a CommandLineRunner, it also evicts the whole second-level cache once the
 * application has started.
 */
package com.welsatro.library.jpa.configs;

import com.blazebit.persistence.Criteria;
import com.blazebit.persistence.CriteriaBuilderFactory;
import com.blazebit.persistence.querydsl.BlazeJPAQueryFactory;
import com.blazebit.persistence.spi.CriteriaBuilderConfiguration;
import com.blazebit.persistence.spi.JpqlFunctionGroup;
import com.welsatro.library.jpa.BitwiseFunction;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class BlazePersistenceConfiguration implements CommandLineRunner {

    @Autowired
    EntityManager entityManager;

    @Autowired
    private EntityManagerFactory entityManagerFactory;

    @Bean
    public CriteriaBuilderFactory createCriteriaBuilderFactory(@Autowired(required = false) BlazePersistenceConfigCustomizer configCustomizer) {
        CriteriaBuilderConfiguration config = Criteria.getDefault();

        // The false flag marks the group as non-aggregate, and each dialect key gets its own
        // BitwiseFunction instance.
        JpqlFunctionGroup bitwiseFunction = new JpqlFunctionGroup(BitwiseFunction.FUNCTION_NAME, false);
        bitwiseFunction.add("postgresql", new BitwiseFunction());
        bitwiseFunction.add("mysql", new BitwiseFunction());
        bitwiseFunction.add("mysql8", new BitwiseFunction());
        config.registerFunction(bitwiseFunction);

        // This runs after the bitwise function is registered, so a customizer can see or replace
        // it.
        if (configCustomizer != null) {
            configCustomizer.customize(config);
        }

        return config.createCriteriaBuilderFactory(entityManagerFactory);
    }

    @Bean
    public BlazeJPAQueryFactory blazeJPAQueryFactory(CriteriaBuilderFactory criteriaBuilderFactory) {
        return new BlazeJPAQueryFactory(entityManager, criteriaBuilderFactory);
    }

    // Clear the second-level cache on startup
    @Override
    public void run(String... args) throws Exception {
        entityManager.getEntityManagerFactory().getCache().evictAll();
    }
}
