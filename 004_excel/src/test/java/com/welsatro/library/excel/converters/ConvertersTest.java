/*
 * Feeds text and number cells straight into the custom converters, passing null for the content
 * property, to fix which spellings each one accepts. Dates may use -, /, . or 年月日, with or without
 * leading zeros. A missing day becomes the first of the month, and blank text becomes null.
 * Date-times take colon or 时分秒 forms, and a date alone means midnight.
 */
package com.welsatro.library.excel.converters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class ConvertersTest {
    final GlobalConfiguration configuration = new GlobalConfiguration();

    LocalDate localDate(String text) {
        return new ExLocalDateStringConverter().convertToJavaData(new ReadCellData<>(text), null, configuration);
    }

    LocalDateTime localDateTime(String text) {
        return new ExLocalDateTimeStringConverter().convertToJavaData(new ReadCellData<>(text), null, configuration);
    }

    @Test
    void dateTextForms() {
        LocalDate day = LocalDate.of(2024, 3, 5);
        for (String text : new String[]{"2024-3-5", "2024/03/05", "2024.3.05", "2024年03月05日"}) {
            assertEquals(day, localDate(text), text);
        }
        assertEquals(LocalDate.of(2024, 3, 1), localDate("2024-3"));
        assertNull(localDate(" "));

        LocalDateTime time = LocalDateTime.of(2024, 3, 5, 9, 8, 7);
        for (String text : new String[]{"2024-3-5 9:8:7", "2024/03/05 09:08:07", "2024.3.5 9:08:7", "2024年3月5日 9时8分7秒"}) {
            assertEquals(time, localDateTime(text), text);
        }
        assertEquals(LocalDateTime.of(2024, 3, 5, 0, 0), localDateTime("2024-3-5"));
    }

    @Test
    void yearRange() throws Exception {
        // Years before 1753 are rejected with 日期格式错误. 1752-12-31 fails while 1753-1-1 passes, so
        // the bound sits exactly at the start of 1753.
        assertEquals("日期格式错误", assertThrows(RuntimeException.class, () -> localDate("1700-01-01")).getMessage());
        assertEquals("日期格式错误", assertThrows(RuntimeException.class, () -> localDateTime("1752-12-31 23:59:59")).getMessage());
        assertEquals(LocalDate.of(1753, 1, 1), localDate("1753-1-1"));
        // The expected Date comes from SimpleDateFormat, so both sides use the JVM default time
        // zone for midnight of that day.
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20240305"),
                new ExDateStringConverter().convertToJavaData(new ReadCellData<>("2024-3-5"), null, configuration));
    }

    @Test
    void subZeroNumbers() {
        SubZeroStringNumberConverter converter = new SubZeroStringNumberConverter();
        // Trailing zeros are stripped from the decimal: 12.000 becomes 12, while 12.5 keeps its
        // fraction.
        assertEquals("12", converter.convertToJavaData(new ReadCellData<>(new BigDecimal("12.000")), null, configuration));
        assertEquals("12.5", converter.convertToJavaData(new ReadCellData<>(new BigDecimal("12.5")), null, configuration));
    }
}
