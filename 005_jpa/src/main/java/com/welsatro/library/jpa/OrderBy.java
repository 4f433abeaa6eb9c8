/*
 * Sort directions: QueryResult sorts ascending only on ASC and descending on any other value.
 */
package com.welsatro.library.jpa;

public interface OrderBy {
    /**
     * 正序
     */
    Integer ASC = 1;
    /**
     * 倒序
     */
    Integer DESC = -1;
}
