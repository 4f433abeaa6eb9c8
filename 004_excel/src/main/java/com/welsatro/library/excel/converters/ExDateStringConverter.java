/*
 * Parses a text Excel cell into a Date. DateTimeToString picks a pattern for the accepted layouts
 * and normalizes them, and the library DateUtils then does the parsing. A year outside 1753 to
 * 9999 inclusive raises a RuntimeException, and a blank cell yields null without the check.
 */
package com.welsatro.library.excel.converters;

import cn.idev.excel.converters.date.DateStringConverter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;
import cn.idev.excel.util.DateUtils;

import com.welsatro.library.excel.model.DateTimeToString;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 自定义excel日期转换器
 *
 */
public class ExDateStringConverter extends DateStringConverter {
    @Override
    public Date convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        Date date = new DateTimeToString<Date>(cellData, contentProperty) {
            @Override
            protected Date convert(String stringValue, String dateFormat) {
                try {
                    return DateUtils.parseDate(stringValue, dateFormat);
                } catch (ParseException e) {
                    // convert cannot declare the checked ParseException, so a parse failure
                    // surfaces as an unchecked exception wrapping it.
                    throw new RuntimeException(e);
                }
            }
        }.convertDate();
        // 校验年份是否在有效范围内
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            if (year < 1753 || year > 9999) {
                throw new RuntimeException("日期格式错误");
            }
        }
        return date;
    }
}
