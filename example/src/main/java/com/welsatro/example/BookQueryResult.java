/*
 * Maps Book rows read by a Blaze-Persistence Querydsl query into BookDto records, which mapToDto
 * builds from each Book.
 */
package com.welsatro.example;

import com.blazebit.persistence.querydsl.BlazeJPAQuery;
import com.welsatro.library.enums.EnumUtil;
import com.welsatro.library.jpa.QueryResult;

import java.math.BigDecimal;
import java.util.List;

public class BookQueryResult extends QueryResult<Book, BookQueryResult.BookDto> {

    public record BookDto(Long id, String title, BigDecimal price, List<String> colors) {
    }

    public BookQueryResult(BlazeJPAQuery<Book> jpaQuery) {
        super(jpaQuery);
    }

    @Override
    protected BookDto mapToDto(Book book) {
        // The colors int is turned into Color descriptions: the tests store colors 1 and 3 as 5,
        // which comes back as [红色, 蓝色].
        return new BookDto(book.getId(), book.getTitle(), book.getPrice(), EnumUtil.toDescList(Color.class, book.getColors()));
    }
}
