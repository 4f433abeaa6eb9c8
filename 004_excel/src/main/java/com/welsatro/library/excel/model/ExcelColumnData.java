/*
 * Mutable holder that a listener's init puts into a map keyed by field name. The generated
 * listener copies the ExcelProperty title into name, the ExcelColumnName value into secondaryName,
 * and its conditionTitle into condition, as ExcelApiProcessorTest checks.
 */
package com.welsatro.library.excel.model;

/**
 * 导入列信息: the header name from ExcelProperty, and what ExcelColumnName adds for columns
 * checked by position.
 */
public class ExcelColumnData {
	private String name;
	private String secondaryName;
	private int index;
	/**
	 * 指定行; -1 checks no header row.
	 */
	private int row = -1;
	private String condition;
	private boolean matchAllCondition;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSecondaryName() {
		return secondaryName;
	}

	public void setSecondaryName(String secondaryName) {
		this.secondaryName = secondaryName;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public boolean isMatchAllCondition() {
		return matchAllCondition;
	}

	public void setMatchAllCondition(boolean matchAllCondition) {
		this.matchAllCondition = matchAllCondition;
	}
}
