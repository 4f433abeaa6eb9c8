/*
 * ExcelVerify implementation that accepts every object by always returning true.
 */
package com.welsatro.library.excel.model;

public class AutoExcelVerify implements ExcelVerify<Object> {

	@Override
	public boolean verify(Object data) {
		return true;
	}
}
