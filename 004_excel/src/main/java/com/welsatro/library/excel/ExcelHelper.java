/*
 * Sends lists of row objects to an HTTP response as an .xlsx download, either written into a new
 * sheet or filled into a template, and builds readers that parse uploaded workbooks into objects.
 * Both write paths set the spreadsheet content type and a random filename before anything is
 * written to the response output stream. read returns a configured builder without reading
 * anything, so the caller still picks the sheet and starts the read. The private constructor
 * leaves only the static helpers.
 */
package com.welsatro.library.excel;

import cn.idev.excel.EasyExcel;
import cn.idev.excel.event.AnalysisEventListener;
import cn.idev.excel.read.builder.ExcelReaderBuilder;
import cn.idev.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;

import com.welsatro.library.excel.converters.ExDateNumberConverter;
import com.welsatro.library.excel.converters.ExDateStringConverter;
import com.welsatro.library.excel.converters.ExLocalDateNumberConverter;
import com.welsatro.library.excel.converters.ExLocalDateStringConverter;
import com.welsatro.library.excel.converters.ExLocalDateTimeNumberConverter;
import com.welsatro.library.excel.converters.ExLocalDateTimeStringConverter;
import com.welsatro.library.excel.converters.SubZeroStringNumberConverter;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public class ExcelHelper {
    /**
     * Office Open XML workbook type, matching the .xlsx extension used in the download header.
     */
    public static final String CONTENT_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private ExcelHelper() {

    }

    public static <T> void write(HttpServletResponse response, Class<T> tClass, List<T> result) throws IOException {
        response.setContentType(CONTENT_TYPE);
        response.setCharacterEncoding("utf-8");
        // A fresh random UUID names each download; URL-encoding leaves its hex digits and hyphens
        // unchanged.
        String fileName = URLEncoder.encode(UUID.randomUUID().toString(), StandardCharsets.UTF_8);

        response.setHeader("Content-disposition", "attachment;filename=" + fileName + ".xlsx");

        // Writes all rows into one sheet named "Sheet1", with the library's default styling off
        // and each column widened to its longest value; headers are set first because writing
        // commits the response.
        EasyExcel.write(response.getOutputStream(), tClass).useDefaultStyle(false).sheet().sheetName("Sheet1")
                .registerWriteHandler(new LongestMatchColumnWidthStyleStrategy()).doWrite(result);
    }


    public static <T> void fill(HttpServletResponse response, Class<T> tClass, List<T> result, InputStream template) throws IOException {
        response.setContentType(CONTENT_TYPE);
        response.setCharacterEncoding("utf-8");
        String fileName = URLEncoder.encode(UUID.randomUUID().toString(), StandardCharsets.UTF_8);

        response.setHeader("Content-disposition", "attachment;filename=" + fileName + ".xlsx");

        // Fills the template's placeholders from the rows; unlike write, no sheet name or column
        // width strategy is applied here.
        EasyExcel.write(response.getOutputStream(), tClass).withTemplate(template).sheet().doFill(result);
    }


    /**
     * Rows reach the listener as tClass objects after cell text is trimmed, and blank rows are
     * skipped so the listener never sees them; the seven converters are added to the builder
     * before it is returned, and the caller must still call sheet and doRead.
     */
    public static <T> ExcelReaderBuilder read(InputStream inputStream, Class<T> tClass, AnalysisEventListener<T> analysisEventListener) {
        return EasyExcel.read(inputStream, tClass, analysisEventListener)
                //注册自定义的转换器
                .registerConverter(new SubZeroStringNumberConverter())
                .registerConverter(new ExDateStringConverter())
                .registerConverter(new ExDateNumberConverter())
                .registerConverter(new ExLocalDateTimeStringConverter())
                .registerConverter(new ExLocalDateTimeNumberConverter())
                .registerConverter(new ExLocalDateStringConverter())
                .registerConverter(new ExLocalDateNumberConverter())
                .autoTrim(true)
                .ignoreEmptyRow(true);
    }
}
