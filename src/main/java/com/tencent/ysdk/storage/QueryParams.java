package com.tencent.ysdk.storage;

/**
 * SQLiteDatabase.query的参数封装类
 * 
 */
public class QueryParams {
	/**
	 * Every field starts as null, which SQLiteDatabase.query reads as no clause: all columns, all
	 * rows, no grouping, ordering or limit.
	 */
	private String         table = null;
    /**
     * columns, groupBy and having have no setters and keep their null default.
     */
    private String[]       columns = null;
    private String         selection = null;
    private String[]       selectionArgs = null;
    private String         groupBy = null;
    private String         having = null; 
    private String         orderBy = null;
    private String         limit = null;
	
	
	/**
	 * @return the colums
	 */
	public String[] getColumns() {
		return columns;
	}
	/**
	 * @return the groupBy
	 */
	public String getGroupBy() {
		return groupBy;
	}
	/**
	 * @return the having
	 */
	public String getHaving() {
		return having;
	}
	/**
	 * @return the limit
	 */
	public String getLimit() {
		return limit;
	}
	/**
	 * @return the orderBy
	 */
	public String getOrderBy() {
		return orderBy;
	}
	/**
	 * @return the selection
	 */
	public String getSelection() {
		return selection;
	}
	/**
	 * @return the selectionArgs
	 */
	public String[] getSelectionArgs() {
		return selectionArgs;
	}
	public String getTable() {
		return table;
	}
	/**
	 * @param limit the limit to set
	 */
	public void setLimit(String limit) {
		// Goes straight into the LIMIT clause: "10" gives ten rows, "5,10" skips five and then
		// gives ten.
		this.limit = limit;
	}
	/**
	 * @param orderBy the orderBy to set
	 */
	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
	/**
	 * @param selection the selection to set
	 */
	public void setSelection(String selection) {
		this.selection = selection;
	}
	/**
	 * @param selectionArgs the selectionArgs to set
	 */
	public void setSelectionArgs(String[] selectionArgs) {
		// Each "?" in selection is bound, in order, to the next entry.
		this.selectionArgs = selectionArgs;
	}
	public void setTable(String table) {
		this.table = table;
	}
	
	
}
