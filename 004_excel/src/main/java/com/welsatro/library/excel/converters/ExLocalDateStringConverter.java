/*
 * Parses a text Excel cell into a LocalDate using DateTimeToString in date-only mode, so every
 * date-time branch is skipped and the separator branch pads values to yyyyMMdd, for example
 * 2024/3/5 becomes 20240305. Parsing uses the locale from the global configuration. Years outside
 * 1753 to 9999 inclusive raise a RuntimeException, and blank cells give null.
 */
package com.welsatro.library.excel.converters;

import cn.idev.excel.converters.localdate.LocalDateStringConverter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;
import cn.idev.excel.util.DateUtils;

import com.welsatro.library.excel.model.DateTimeToString;

import java.time.LocalDate;

/**
 * 自定义excel本地时间转换器
 *
 */
public class ExLocalDateStringConverter extends LocalDateStringConverter {
    @Override
    public LocalDate convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        LocalDate date = new DateTimeToString<LocalDate>(cellData, contentProperty, true) {
            @Override
            protected LocalDate convert(String stringValue, String dateFormat) {
                return DateUtils.parseLocalDate(stringValue, dateFormat, globalConfiguration.getLocale());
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
