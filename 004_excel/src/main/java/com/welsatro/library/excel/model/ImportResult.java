/*
 * Bundles an import's outcome: a count, the converted rows and the collected ExcelSheetError
 * entries. count is stored on its own and is not derived from the result list's size.
 */
package com.welsatro.library.excel.model;

import java.util.ArrayList;
import java.util.List;

public class ImportResult<T> {
	/**
	 * 导入的数量
	 */
	private int count;
	/**
	 * 结果
	 */
	private List<T> result;
	/**
	 * 导入错误
	 */
	private List<ExcelSheetError> errors;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}

	public List<ExcelSheetError> getErrors() {
		return errors;
	}

	public void setErrors(List<ExcelSheetError> errors) {
		this.errors = errors;
	}

	public static ImportResult<?> of(int count, List<ExcelSheetError> errors) {
		// Supplies a fresh empty ArrayList as the result, so getResult is non-null when only a
		// count and errors are reported.
		return of(count, new ArrayList<>(), errors);
	}

	public static <T> ImportResult<T> of(int count, List<T> result, List<ExcelSheetError> errors) {
		ImportResult<T> importResult = new ImportResult<>();
		// The given lists are stored directly, not copied, so later changes by the caller show
		// through.
		importResult.result = result;
		importResult.count = count;
		importResult.errors = errors;
		return importResult;
	}
}
