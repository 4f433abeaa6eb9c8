/*
 * JPA entity for the book table that doubles as the Excel row model for BookExcelController. With
 * ExcelIgnoreUnannotated, only the four ExcelProperty fields (title, color, price and publishedOn)
 * become columns. The id, the colors mask and the tags map stay out of spreadsheets. Lombok
 * generates the accessors the controllers call, and Hibernate's second-level cache holds rows in
 * read-write mode.
 */
package com.welsatro.example;

import cn.idev.excel.annotation.ExcelIgnoreUnannotated;
import cn.idev.excel.annotation.ExcelProperty;

import com.welsatro.example.excel.ColorStringConverter;
import com.welsatro.library.excel.annotations.ExcelEnum;
import com.welsatro.library.excel.annotations.ExcelRequired;
import com.welsatro.library.excel.annotations.ExcelVerification;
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
@ExcelIgnoreUnannotated
public class Book {
    @Id
    @GeneratedValue(generator = "snowflake")
    @GenericGenerator(name = "snowflake", type = SnowflakeIdGenerator.class)
    private Long id;

    @ExcelProperty("书名")
    @ExcelRequired
    private String title;

    @ExcelProperty(value = "颜色", converter = ColorStringConverter.class)
    @ExcelEnum
    @Enumerated(EnumType.STRING)
    private Color color;

    @ExcelProperty("价格")
    @ExcelVerification(value = "价格必须大于0", verify = PriceVerify.class)
    private BigDecimal price;

    /**
     * Color bins, EnumUtil.valueOf(Color.class, values).
     */
    private Integer colors;

    /**
     * Mapped as a JSON column, which BookController filters by key through AppExpressions.json.
     */
    @JdbcTypeCode(SqlTypes.JSON)
    private Map<String, Object> tags;

    @ExcelProperty("出版日期")
    private LocalDate publishedOn;
}
