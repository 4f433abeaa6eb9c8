package com.welsatro.example;

import com.welsatro.library.snowflakid.jpa.SnowflakeIdGenerator;

import jakarta.persistence.Cacheable;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;
import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

@Getter
@Setter
@Entity
@Table(name = "book")
@Cacheable
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class Book {
    @Id
    @GeneratedValue(generator = "snowflake")
    @GenericGenerator(name = "snowflake", type = SnowflakeIdGenerator.class)
    private Long id;

    private String title;

    private BigDecimal price;

    @Enumerated(EnumType.STRING)
    private Color color;

    /**
     * Color bins, EnumUtil.valueOf(Color.class, values).
     */
    private Integer colors;

    @JdbcTypeCode(SqlTypes.JSON)
    private Map<String, Object> tags;

    private LocalDate publishedOn;
}
