/*
 * Reads a numeric Excel cell as a LocalDate via the inherited conversion and throws a
 * RuntimeException when the year lies outside 1753 to 9999 inclusive. A null result is returned
 * unchecked, and the year comes straight from the LocalDate, so no time zone is involved.
 */
package com.welsatro.library.excel.converters;

import cn.idev.excel.converters.localdate.LocalDateNumberConverter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import java.time.LocalDate;

/**
 * 自定义excel本地时间转换器
 *
 */
public class ExLocalDateNumberConverter extends LocalDateNumberConverter {
    @Override
    public LocalDate convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        LocalDate date = super.convertToJavaData(cellData, contentProperty, globalConfiguration);
        // 校验年份是否在有效范围内
        if (date != null) {
            int year = date.getYear();
            if (year < 1753 || year > 9999) {
                throw new RuntimeException("日期格式错误");
            }
        }
        return date;
    }
}
