package com.welsatro.library.excel.model;

/**
 * 数据校验
 *
 */
public interface ExcelVerify<T> {
	/**
	 * 执行校验
	 *
	 * @param data 待校验的数据
	 */
	boolean verify(T data);
}
