/*
 * Base listener for reading a sheet row by row: it checks the header row against configured column
 * data, runs per-row checks, hands each row to the subclass's doInvoke, and collects row errors
 * instead of stopping. Subclasses fill excelFieldDataMap in init, which runs on each header row
 * callback before checkTemp reads the map. An ExcelBreakException aborts the whole read through
 * onException, while setEnd only silences later rows and errors. At the end, every collected error
 * is passed to the subclass's doAfterAllAnalysed. Both the header and the row checks run only
 * while getNeedCheckField returns true.
 */
package com.welsatro.library.excel;

import cn.idev.excel.context.AnalysisContext;
import cn.idev.excel.event.AnalysisEventListener;
import cn.idev.excel.exception.ExcelAnalysisException;
import cn.idev.excel.exception.ExcelDataConvertException;
import cn.idev.excel.metadata.Head;

import com.welsatro.library.excel.exception.ExcelBreakException;
import com.welsatro.library.excel.model.ExcelColumnData;
import com.welsatro.library.excel.model.ExcelSheetError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.util.CellReference;

/**
 * 有顺序的
 */
public abstract class SharedAnalysisEventListener<T> extends AnalysisEventListener<T> {
    /**
     * Column settings keyed by field name; insertion order is kept, so missing-title messages list
     * columns in the order init added them.
     */
    private final Map<String, ExcelColumnData> excelFieldDataMap = new LinkedHashMap<>();
    /**
     * Filled by onException and handed whole to doAfterAllAnalysed.
     */
    private final List<ExcelSheetError> excelSheetErrors = new ArrayList<>();
    /**
     * Once set, invoke skips every later row and onException drops non-break errors, though the
     * reader keeps going.
     */
    boolean isEnd = false;

    protected void setEnd() {
        isEnd = true;
    }

    protected boolean getNeedCheckField() {
        return true;
    }

    protected void init(Map<String, ExcelColumnData> excelFieldDataMap) {

    }

    /**
     * Finds the column index by matching head entries to the bound Java field's name, then returns
     * "" when the field has no map entry, otherwise the name that getMessageName picks.
     */
    protected String getName(String key, AnalysisContext context) {
        ExcelColumnData data = getExcelColumnDataByName(key);
        Collection<Head> heads = context.currentReadHolder()
                .excelReadHeadProperty().getHeadMap().values();
        Head head = heads.stream().filter(x -> Objects.equals(x.getField().getName(), key))
                .findFirst().orElse(null);
        Integer columnIndex = null;
        if (head != null) {
            columnIndex = head.getColumnIndex();
        }
        return data == null ? "" : getMessageName(data, columnIndex);
    }

    protected ExcelColumnData getExcelColumnDataByName(String key) {
        return excelFieldDataMap.get(key);
    }

    /**
     * The configured name wins, then the secondary name, then the column letter. For example,
     * index 0 gives "第A列" and 27 gives "第AB列". A null or negative index gives "未知列". A field
     * without a map entry has no names, so its column letter is used.
     */
    protected String getMessageName(ExcelColumnData data, Integer columnIndex) {
        if (data != null && StringUtils.isNotBlank(data.getName())) {
            return data.getName();
        }
        if (data != null && StringUtils.isNotBlank(data.getSecondaryName())) {
            return data.getSecondaryName();
        }
        if (columnIndex != null && columnIndex > -1) {
            String colNumStr = CellReference.convertNumToColString(columnIndex);
            return "第" + colNumStr + "列";
        } else {
            return "未知列";
        }
    }

    @Override
    public void invoke(T data, AnalysisContext context) {

        if (isEnd) {
            return;
        }

        // The approximate total comes from the sheet, so an oversized sheet fails on the first
        // data row handled, before any doInvoke, and the break exception aborts the read through
        // onException.
        if (context.readSheetHolder().getApproximateTotalRowNumber() > 200000) {
            throw new ExcelBreakException("[" + context.readSheetHolder().getSheetName() + "] 导入行数超过200000导入上限");
        }

        // Required checks run before verification checks; an exception thrown by either skips
        // doInvoke for this row and goes to onException.
        if (getNeedCheckField()) {
            checkRequired(data, context);
            checkVerification(data, context);
        }

        doInvoke(data, context);
    }

    public abstract void doInvoke(T data, AnalysisContext context);

    protected void checkVerification(T data, AnalysisContext context) {

    }

    protected void checkRequired(T data, AnalysisContext context) {

    }

    @Override
    public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
        // init receives the same map on every header row callback, so entries it adds persist for
        // later checks and rows.
        init(excelFieldDataMap);

        if (getNeedCheckField()) {
            checkTemp(headMap, context);
        }
    }

    protected void checkTemp(Map<Integer, String> headMap, AnalysisContext context) throws ExcelBreakException {
        // Each configured name must appear somewhere in the header row, at any position; for
        // example, names 姓名 and 年龄 against header {0:姓名} throw with 年龄 listed.
        List<String> list = excelFieldDataMap.values().stream().map(ExcelColumnData::getName)
                .filter(StringUtils::isNotBlank).toList();
        if (!list.isEmpty() && !list.stream().allMatch(headMap::containsValue)) {
            List<String> needTitles = list.stream().filter(x -> !headMap.containsValue(x)).collect(Collectors.toList());
            throw new ExcelBreakException("导入模版错误,请检查 [" + context.readSheetHolder().getSheetName() + "]缺少字段 " + String.join("、", needTitles));
        }

        List<String> errorList = new ArrayList<>();
        // Unnamed columns are checked by fixed index, and only where their 1-based row equals the
        // current 0-based header row index plus one; the condition text replaces the secondary
        // name as the expected title.
        List<ExcelColumnData> nameEmptyList = excelFieldDataMap.values().stream()
                .filter(x -> StringUtils.isBlank(x.getName())).toList();
        for (ExcelColumnData item : nameEmptyList) {
            int index = item.getIndex();
            if (item.getRow() - 1 != context.readRowHolder().getRowIndex()) {
                continue;
            }
            String expectedTitle = item.getSecondaryName();
            if (StringUtils.isNotBlank(item.getCondition())) {
                expectedTitle = item.getCondition();
            }

            if (StringUtils.isBlank(expectedTitle) || index <= -1) {
                continue;
            }
            String title = headMap.get(index);

            // No header at that index counts as a missing title.
            if (title == null) {
                errorList.add(expectedTitle);
                continue;
            }

            // With matchAll the title must equal the expected text; otherwise containment is
            // enough, so expected 金额 passes a title of 金额(元).
            if (item.isMatchAllCondition() && !Objects.equals(expectedTitle, title)) {
                errorList.add(expectedTitle);
                continue;
            }

            if (!title.contains(expectedTitle)) {
                errorList.add(expectedTitle);
            }
        }

        if (!errorList.isEmpty()) {
            throw new ExcelBreakException("导入模版错误,请检查 [" + context.readSheetHolder().getSheetName() + "]缺少字段 " + String.join("、", errorList));
        }
    }

    protected ExcelAnalysisException createException(AnalysisContext context, String ex) {
        return new ExcelAnalysisException(ex);
    }

    /**
     * Adds the 1-based row number, so row index 4 reads "行号: 5".
     */
    protected ExcelBreakException createBreakException(AnalysisContext context, String ex) {
        return new ExcelBreakException(ex + " 行号: " + (context.readRowHolder().getRowIndex() + 1));
    }
    @Override
    public void onException(Exception exception, AnalysisContext context) throws Exception {
        // Break exceptions are rethrown as plain Exceptions with the same message, which stops the
        // read; they are never recorded, even after setEnd.
        if (exception instanceof ExcelBreakException) {
            throw new Exception(exception.getMessage());
        }

        if (isEnd) {
            return;
        }

        // A conversion failure is recorded under the column's display name with the exception's
        // 1-based row; a bad value in an unnamed field at index 2 gives "第C列填写不正确". Other
        // exceptions keep their own message and the current row.
        if (exception instanceof ExcelDataConvertException excelDataConvertException) {
            Field field = excelDataConvertException.getExcelContentProperty().getField();
            ExcelColumnData columnData = getExcelColumnDataByName(field.getName());
            String name = getMessageName(columnData, excelDataConvertException.getColumnIndex());
            excelSheetErrors.add(ExcelSheetError.of(context.readSheetHolder().getSheetName(),
                    excelDataConvertException.getRowIndex() + 1,
                    name + "填写不正确"));
        } else {
            excelSheetErrors.add(ExcelSheetError.of(context.readSheetHolder().getSheetName(),
                    context.readRowHolder().getRowIndex() + 1,
                    exception.getMessage()));
        }
    }

    @Override
    public void doAfterAllAnalysed(AnalysisContext analysisContext) {
        // The list is passed as is and is empty when no row failed.
        doAfterAllAnalysed(analysisContext, excelSheetErrors);
    }

    public abstract void doAfterAllAnalysed(AnalysisContext context, List<ExcelSheetError> sheetErrors);
}
