/*
 * Holds one page of query rows with the total matching count and the pager that chose them. mapTo
 * converts the rows and keeps the count and pager.
 */
package com.welsatro.library.jpa;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;

/**
 * 分页查询
 *
 * @param <T>
 */
@Getter
@Setter
public class PageList<T> {
    /**
     * 分页信息
     */
    private QueryParam.Pager pager;

    /**
     * 数据对象
     */
    private List<T> data;

    /**
     * 符合条件的数据量
     */
    private long count;

    public PageList(List<T> data) {
        this.data = data;
        // Without a pager the list holds every row, so its size is the count.
        this.count = data.size();
    }

    public PageList(List<T> data, long count, QueryParam.Pager pager) {
        this.data = data;
        this.count = count;
        this.pager = pager;
    }

    public <V> PageList<V> mapTo(Function<T, V> mapper) {
        return new PageList<>(data.stream().map(mapper).collect(Collectors.toList()), count, pager);
    }

    public <V> V convert(Function<PageList<T>, V> mapper) {
        // The Optional is never empty before map, so the result is whatever mapper returns; a null
        // from mapper ends as null through orElse.
        return Optional.of(this)
                .map(mapper)
                .orElse(null);
    }
}
