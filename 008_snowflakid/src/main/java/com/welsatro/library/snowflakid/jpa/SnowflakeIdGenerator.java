/*
 * Hibernate identifier generator that returns each entity id from YitIdHelper, which uses the
 * options installed by WorkerIdConfiguration.
 */
package com.welsatro.library.snowflakid.jpa;

import com.github.yitter.idgen.YitIdHelper;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IdentifierGenerator;

public class SnowflakeIdGenerator implements IdentifierGenerator {

    @Override
    public Serializable generate(SharedSessionContractImplementor sharedSessionContractImplementor, Object o) throws HibernateException {
        return YitIdHelper.nextId();
    }
}
