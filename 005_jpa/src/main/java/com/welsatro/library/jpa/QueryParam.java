package com.welsatro.library.jpa;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * With no pager the whole result is fetched. A count is queried by default.
 */
@Getter
@Setter
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class QueryParam {
    /**
     * 是否查询数据量
     */
    @Builder.Default
    private boolean queryWithCount = true;

    /**
     * 分页信息，不填默认不分页
     */
    @Builder.Default
    private Pager pager = null;

    /**
     * 排序, 默认按照ID排序
     */
    @Builder.Default
    private List<Sort> sort = null;

    /**
     * Never returns null, so callers can iterate without a check.
     */
    public List<Sort> getSort() {
        return sort == null ? new ArrayList<>() : sort;
    }

    @Getter
    @Setter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Pager {
        /**
         * 第几页
         */
        Long pageNumber;

        /**
         * 每页数据
         */
        Long pageSize;

        /**
         * 获得单次获得数据量
         *
         * @return
         */
        public long getLimit() {
            // A missing pageSize gives a limit of 0.
            return this.pageSize == null ? 0 : pageSize;
        }

        /**
         * 计算跳过数据条数
         *
         * @return
         */
        public long getOffset() {
            // Pages count from 1. For example, pageNumber 3 with pageSize 20 skips 40 rows; a missing
            // or zero page number gives the first page.
            return this.getLimit() * (Math.max(this.pageNumber == null ? 1 : pageNumber, 1) - 1);
        }
    }

    @Getter
    @Setter
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Sort {
        /**
         * 那个表
         */
        private String entity;

        /**
         * 字段
         */
        private String field;

        /**
         * 排序方式 {@link OrderBy}
         */
        private int orderBy;
    }
}
