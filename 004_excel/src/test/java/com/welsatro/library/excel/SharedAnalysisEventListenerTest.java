/*
 * Round-trips a two-row sheet through EasyExcel in memory. It checks that a cell which fails
 * conversion is reported instead of thrown, even for a field the listener's init did not register.
 * The listener gathers converted rows in doInvoke and the sheet errors handed to
 * doAfterAllAnalysed, so the assertions see both once doRead returns.
 */
package com.welsatro.library.excel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.idev.excel.EasyExcel;
import cn.idev.excel.annotation.ExcelProperty;
import cn.idev.excel.context.AnalysisContext;

import com.welsatro.library.excel.model.ExcelColumnData;
import com.welsatro.library.excel.model.ExcelSheetError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SharedAnalysisEventListenerTest {

    public static class Item {
        @ExcelProperty("名称")
        private String name;

        @ExcelProperty("数量")
        private Integer amount;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getAmount() {
            return amount;
        }

        public void setAmount(Integer amount) {
            this.amount = amount;
        }
    }

    @Test
    void conversionErrorOfAFieldOutsideTheMapNamesItsColumn() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Row A puts abc in the 数量 column, which cannot become an Integer, while row B is valid.
        EasyExcel.write(out).head(List.of(List.of("名称"), List.of("数量"))).sheet("物品")
                .doWrite(List.of(List.of("A", "abc"), List.of("B", "2")));
        List<Item> rows = new ArrayList<>();
        List<ExcelSheetError> errors = new ArrayList<>();
        ExcelHelper.read(new ByteArrayInputStream(out.toByteArray()), Item.class, new SharedAnalysisEventListener<Item>() {
            @Override
            protected void init(Map<String, ExcelColumnData> excelFieldDataMap) {
                ExcelColumnData name = new ExcelColumnData();
                name.setName("名称");
                excelFieldDataMap.put("name", name);
            }

            @Override
            public void doInvoke(Item data, AnalysisContext context) {
                rows.add(data);
            }

            @Override
            public void doAfterAllAnalysed(AnalysisContext context, List<ExcelSheetError> sheetErrors) {
                errors.addAll(sheetErrors);
            }
        }).sheet().doRead();
        // Row A never reaches doInvoke, rather than arriving with a null amount.
        assertEquals(List.of("B"), rows.stream().map(Item::getName).toList());
        // Row 2 is the first data row, counted from 1 with the header as row 1, and B is the
        // letter of the 数量 column.
        assertEquals(List.of("物品:2:第B列填写不正确"),
                errors.stream().map(e -> e.getSheetName() + ":" + e.getRowNumber() + ":" + e.getError()).toList());
    }
}
