/*
 * Row describing one import error, holding the sheet name, row number and message. The
 * ExcelProperty headers let a list of these be written out as a sheet with columns 工作簿, 行号 and 错误.
 */
package com.welsatro.library.excel.model;

import cn.idev.excel.annotation.ExcelProperty;

public class ExcelSheetError {
	/**
	 * 工作簿
	 */
	@ExcelProperty("工作簿")
	private String sheetName;
	/**
	 * 行号
	 */
	@ExcelProperty("行号")
	private Integer rowNumber;
	/**
	 * 错误信息
	 */
	@ExcelProperty("错误")
	private String error;

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public Integer getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(Integer rowNumber) {
		this.rowNumber = rowNumber;
	}

	/**
	 * Factory that fills all three fields through the setters; none of the arguments is checked
	 * for null.
	 */
	public static ExcelSheetError of(String sheetName, Integer rowNumber, String error) {
		ExcelSheetError excelSheetError = new ExcelSheetError();
		excelSheetError.setSheetName(sheetName);
		excelSheetError.setRowNumber(rowNumber);
		excelSheetError.setError(error);
		return excelSheetError;
	}
}
