/*
 * Serves books as Excel downloads, either plain or filled into a classpath template, and imports
 * books from an uploaded workbook, using Book's Excel annotations as the column layout. An import
 * collects rows and sheet errors through an anonymous listener, saves the rows and reports both.
 * Like BookController, the import runs inside ResultUtil.makeResult, so a failure comes back as a
 * failure Result.
 */
package com.welsatro.example;

import cn.idev.excel.context.AnalysisContext;

import com.welsatro.example.excel.BookAnalysisEventListener;
import com.welsatro.example.excel.ColorStringConverter;
import com.welsatro.library.common.Result;
import com.welsatro.library.common.ResultUtil;
import com.welsatro.library.excel.ExcelHelper;
import com.welsatro.library.excel.model.ExcelSheetError;
import com.welsatro.library.excel.model.ImportResult;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class BookExcelController {
    private final BookRepository bookRepository;

    public BookExcelController(BookRepository bookRepository) {
        this.bookRepository = bookRepository;
    }

    @GetMapping("/books/export")
    public void export(HttpServletResponse response) throws IOException {
        ExcelHelper.write(response, Book.class, bookRepository.findAll());
    }

    @GetMapping("/books/export/template")
    public void exportTemplate(HttpServletResponse response) throws IOException {
        try (InputStream template = new ClassPathResource("templates/books.xlsx").getInputStream()) {
            // The template stream is closed by try-with-resources once fill returns.
            ExcelHelper.fill(response, Book.class, bookRepository.findAll(), template);
        }
    }

    @PostMapping("/books/import")
    public Result<ImportResult<Book>> importBooks(@RequestParam("file") MultipartFile file) {
        return ResultUtil.makeResult(() -> {
            List<Book> rows = new ArrayList<>();
            List<ExcelSheetError> errors = new ArrayList<>();
            // The upload stream is closed before saving, after doRead has consumed it.
            try (InputStream inputStream = file.getInputStream()) {
                // The anonymous listener only gathers: rows arrive one at a time in doInvoke, and
                // the sheet's errors arrive together in doAfterAllAnalysed. sheet() with no
                // argument reads the first sheet.
                ExcelHelper.read(inputStream, Book.class, new BookAnalysisEventListener() {
                    @Override
                    public void doInvoke(Book data, AnalysisContext context) {
                        rows.add(data);
                    }

                    @Override
                    public void doAfterAllAnalysed(AnalysisContext context, List<ExcelSheetError> sheetErrors) {
                        errors.addAll(sheetErrors);
                    }
                }).registerConverter(new ColorStringConverter()).sheet().doRead();
            }
            // Rows that reached doInvoke are saved whether or not errors were collected. Both
            // lists go back in ImportResult with the saved count.
            bookRepository.saveAll(rows);
            return ImportResult.of(rows.size(), rows, errors);
        });
    }
}
