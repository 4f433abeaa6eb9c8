/*
 * Parses a text Excel cell into a LocalDateTime with DateTimeToString in full date-time mode,
 * using the global configuration's locale. A value such as 2024-3-5 9:8:7 is padded to
 * 20240305090807 before parsing, and date-only text such as 2024-3-5 gets midnight from the
 * zero-padded time fields. Years outside 1753 to 9999 inclusive throw a RuntimeException, and
 * blank cells return null.
 */
package com.welsatro.library.excel.converters;

import cn.idev.excel.converters.localdatetime.LocalDateTimeStringConverter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;
import cn.idev.excel.util.DateUtils;

import com.welsatro.library.excel.model.DateTimeToString;

import java.time.LocalDateTime;

/**
 * 自定义excel本地日期时间转换器
 *
 */
public class ExLocalDateTimeStringConverter extends LocalDateTimeStringConverter {
    @Override
    public LocalDateTime convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        LocalDateTime date = new DateTimeToString<LocalDateTime>(cellData, contentProperty) {
            @Override
            protected LocalDateTime convert(String stringValue, String dateFormat) {
                return DateUtils.parseLocalDateTime(stringValue, dateFormat, globalConfiguration.getLocale());
            }
        }.convertDate();
        if (date != null) {
            int year = date.getYear();
            if (year < 1753 || year > 9999) {
                throw new RuntimeException("日期格式错误");
            }
        }
        return date;
    }
}
