/*
 * Reads a numeric Excel cell as a LocalDateTime through the inherited conversion, then throws a
 * RuntimeException if the year is below 1753 or above 9999. A null result is returned without the
 * check. Only the year is tested, so month, day and time are not constrained here.
 */
package com.welsatro.library.excel.converters;

import cn.idev.excel.converters.localdatetime.LocalDateTimeNumberConverter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import java.time.LocalDateTime;

/**
 * 自定义excel本地日期时间转换器
 *
 */
public class ExLocalDateTimeNumberConverter extends LocalDateTimeNumberConverter {
    @Override
    public LocalDateTime convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        LocalDateTime date = super.convertToJavaData(cellData, contentProperty, globalConfiguration);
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
