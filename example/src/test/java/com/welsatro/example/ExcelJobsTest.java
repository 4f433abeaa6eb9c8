/*
 * Integration tests for BookExcelController. They cover exporting the one stored book and filling
 * the template with it, and importing a sheet whose good rows are saved while bad rows are
 * reported one by one. A sheet whose header lacks a column must be refused. The helpers build an
 * .xlsx in memory from rows of mixed values and read a response workbook back as comma-joined text
 * rows.
 */
package com.welsatro.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welsatro.library.common.Result;
import com.welsatro.library.excel.model.ImportResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;

@SpringBootTest
class ExcelJobsTest {
    /**
     * Column titles: title, color, price and publication date.
     */
    static final String[] HEADER = {"书名", "颜色", "价格", "出版日期"};

    @Autowired
    BookExcelController excelController;

    @Autowired
    BookRepository bookRepository;

    @BeforeEach
    void fill() {
        // One known book (GREEN, 12.5, published 2024-03-05) is the export's only data row.
        bookRepository.deleteAll();
        Book book = new Book();
        book.setTitle("Java");
        book.setColor(Color.GREEN);
        book.setPrice(new BigDecimal("12.5"));
        book.setPublishedOn(LocalDate.of(2024, 3, 5));
        bookRepository.save(book);
    }

    /**
     * Builds a sheet named 图书. Numbers become numeric cells, and Dates get a yyyy-mm-dd style so
     * they read as dates. Any other value must be a String, or the cast throws ClassCastException.
     */
    static byte[] xlsx(Object[]... rows) throws Exception {
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("图书");
            CellStyle dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.createDataFormat().getFormat("yyyy-mm-dd"));
            for (int i = 0; i < rows.length; i++) {
                Row row = sheet.createRow(i);
                for (int j = 0; j < rows[i].length; j++) {
                    Cell cell = row.createCell(j);
                    // A numeric cell holds only a double, so an int such as 10 is stored as 10.0.
                    if (rows[i][j] instanceof Number number) {
                        cell.setCellValue(number.doubleValue());
                    } else if (rows[i][j] instanceof Date date) {
                        cell.setCellValue(date);
                        cell.setCellStyle(dateStyle);
                    } else {
                        cell.setCellValue((String) rows[i][j]);
                    }
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    static List<String> rows(MockHttpServletResponse response) throws Exception {
        List<String> rows = new ArrayList<>();
        // Parses the response bytes as a workbook; only the first sheet is checked.
        try (Workbook workbook = new XSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()))) {
            // DataFormatter renders each cell as Excel would display it, so 12.5 and a yyyy-mm-dd
            // date compare as plain text.
            DataFormatter formatter = new DataFormatter();
            for (Row row : workbook.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                row.forEach(cell -> cells.add(formatter.formatCellValue(cell)));
                rows.add(String.join(",", cells));
            }
        }
        return rows;
    }

    @Test
    void exportAndFill() throws Exception {
        List<String> expected = List.of("书名,颜色,价格,出版日期", "Java,绿色,12.5,2024-03-05");
        MockHttpServletResponse export = new MockHttpServletResponse();
        excelController.export(export);
        // The file name is a 36-character UUID-shaped string that differs per export, so only its
        // shape is checked.
        assertTrue(export.getHeader("Content-disposition").matches("attachment;filename=[0-9a-f-]{36}\\.xlsx"));
        assertEquals(expected, rows(export));

        MockHttpServletResponse filled = new MockHttpServletResponse();
        // Filling the template must give exactly the same rows as the export for the same data.
        excelController.exportTemplate(filled);
        assertEquals(expected, rows(filled));
    }

    @Test
    void importCollectsRowErrors() throws Exception {
        // Rows are counted from 1 with the header as row 1. A to D (rows 2 to 5) give the same
        // date in four forms, and GregorianCalendar(2024, 2, 5) is 5 March because its months
        // count from 0. Each of rows 6 to 9 breaks one rule.
        byte[] file = xlsx(HEADER,
                new Object[]{"A", "红色", 10, "2024-3-5"},
                new Object[]{"B", "绿色", 12.5, "2024/03/05"},
                new Object[]{"C", "蓝色", 8, "2024年03月05日"},
                new Object[]{"D", "红色", 9, new GregorianCalendar(2024, 2, 5).getTime()},
                new Object[]{"", "红色", 10, "2024-3-5"},
                new Object[]{"F", "红色", 0, "2024-3-5"},
                new Object[]{"G", "紫色", 10, "2024-3-5"},
                new Object[]{"H", "红色", 10, "1700-01-01"});
        Result<ImportResult<Book>> result = excelController.importBooks(new MockMultipartFile("file", file));
        assertTrue(result.isSuccess, result.msg);
        // Only A to D pass, and all four date forms parse to 2024-03-05.
        assertEquals(4, result.data.getCount());
        result.data.getResult().forEach(book -> assertEquals(LocalDate.of(2024, 3, 5), book.getPublishedOn()));
        // Each error reads sheet:row:message. Row 6 has an empty title, row 7 a price of 0, row 8
        // the color 紫色 (purple), which Color lacks, and row 9 a date the importer rejects.
        assertEquals(List.of("图书:6:书名不能为空", "图书:7:价格必须大于0", "图书:8:颜色填写不正确", "图书:9:出版日期填写不正确"),
                result.data.getErrors().stream().map(e -> e.getSheetName() + ":" + e.getRowNumber() + ":" + e.getError()).toList());
        // The valid rows are saved next to the existing Java even though other rows failed.
        assertEquals(List.of("A", "B", "C", "D", "Java"), bookRepository.findAll().stream().map(Book::getTitle).sorted().toList());
    }

    @Test
    void importWithoutAColumnIsRefused() throws Exception {
        // The header lacks the 价格 (price) column.
        byte[] file = xlsx(new Object[]{"书名", "颜色", "出版日期"}, new Object[]{"A", "红色", "2024-3-5"});
        Result<ImportResult<Book>> result = excelController.importBooks(new MockMultipartFile("file", file));
        assertFalse(result.isSuccess);
        // The message names the sheet and the missing column.
        assertEquals("导入模版错误,请检查 [图书]缺少字段 价格", result.msg);
        // Nothing is saved: only the book from fill() remains.
        assertEquals(1, bookRepository.count());
    }
}
