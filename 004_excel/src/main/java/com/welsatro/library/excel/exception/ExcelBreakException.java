/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.welsatro.library.excel.exception;

/**
 * excel读取结束异常
 *
 */
public class ExcelBreakException extends RuntimeException {
	public ExcelBreakException(String message) {
		super(message);
	}
}
