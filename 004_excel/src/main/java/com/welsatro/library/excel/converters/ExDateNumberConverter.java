/*
 * Reads a numeric Excel cell as a Date through the inherited conversion, then throws a
 * RuntimeException for any year outside 1753 to 9999 inclusive. A null result passes through
 * unchecked.
 */
package com.welsatro.library.excel.converters;

import cn.idev.excel.converters.date.DateNumberConverter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import java.util.Calendar;
import java.util.Date;

/**
 * 自定义excel日期转换器
 *
 */
public class ExDateNumberConverter extends DateNumberConverter {
	@Override
	public Date convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
		Date date = super.convertToJavaData(cellData, contentProperty, globalConfiguration);
		if (date != null) {
			// The year is read in the JVM's default time zone, because Calendar.getInstance uses
			// it.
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
