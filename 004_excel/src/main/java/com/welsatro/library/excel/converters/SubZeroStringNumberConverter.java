/*
 * Converts a cell to a String, writing whole numbers without decimals and deferring every other
 * case to the inherited conversion.
 */
package com.welsatro.library.excel.converters;

import cn.idev.excel.converters.string.StringNumberConverter;
import cn.idev.excel.metadata.GlobalConfiguration;
import cn.idev.excel.metadata.data.ReadCellData;
import cn.idev.excel.metadata.property.ExcelContentProperty;

import java.math.BigDecimal;

public class SubZeroStringNumberConverter extends StringNumberConverter {

    @Override
    public String convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty contentProperty, GlobalConfiguration globalConfiguration) {
        if (cellData.getNumberValue() != null) {
            BigDecimal decimal = cellData.getNumberValue();

            // 判断是否为整数如果是整数直接转成整数
            if (new BigDecimal(decimal.intValue()).compareTo(decimal) == 0) {
                return String.valueOf(decimal.intValue());
            }
        }
        return super.convertToJavaData(cellData, contentProperty, globalConfiguration);
    }
}
