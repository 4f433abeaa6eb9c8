/*
 * Exposes create, fetch-by-id and filtered list endpoints for books. Each runs its work inside
 * ResultUtil.makeResult, so a thrown exception comes back as a failure Result carrying its message
 * instead of propagating. Saving folds the request's list of color values into one bitmask column.
 * The list endpoint adds optional bitmask and JSON-key filters to a single Blaze-Persistence
 * query, then hands paging and sorting to BookQueryResult through a QueryParam.
 */
package com.welsatro.example;

import com.blazebit.persistence.querydsl.BlazeJPAQuery;
import com.blazebit.persistence.querydsl.BlazeJPAQueryFactory;
import com.welsatro.library.common.Result;
import com.welsatro.library.common.ResultUtil;
import com.welsatro.library.enums.BaseEnum;
import com.welsatro.library.enums.EnumUtil;
import com.welsatro.library.jpa.AppExpressions;
import com.welsatro.library.jpa.PageList;
import com.welsatro.library.jpa.QueryParam;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BookController {
    private final BookRepository bookRepository;
    private final BlazeJPAQueryFactory queryFactory;

    public BookController(BookRepository bookRepository, BlazeJPAQueryFactory queryFactory) {
        this.bookRepository = bookRepository;
        this.queryFactory = queryFactory;
    }

    /**
     * colors holds the color values, not their bits; save turns them into the mask.
     */
    public record BookRequest(String title, BigDecimal price, Color color, List<Integer> colors,
                              Map<String, Object> tags, LocalDate publishedOn) {
    }

    @PostMapping("/books")
    public Result<Book> save(@RequestBody BookRequest request) {
        return ResultUtil.makeResult(() -> {
            Book book = new Book();
            book.setTitle(request.title());
            book.setPrice(request.price());
            book.setColor(request.color());
            // EnumUtil.valueOf sets one bit per known value, so duplicates and unknown values add
            // nothing, and an empty list stores null rather than 0.
            book.setColors(EnumUtil.valueOf(Color.class, request.colors()));
            book.setTags(request.tags());
            book.setPublishedOn(request.publishedOn());
            return bookRepository.save(book);
        });
    }

    @GetMapping("/books/{id}")
    public Result<Book> get(@PathVariable Long id) {
        // A missing id throws inside the handler, so the caller gets a failure Result with 书籍不存在
        // as its message.
        return ResultUtil.makeResult(() -> bookRepository.findById(id).orElseThrow(() -> new RuntimeException("书籍不存在")));
    }

    @GetMapping("/books")
    public Result<PageList<BookQueryResult.BookDto>> query(@RequestParam(required = false) Long pageNumber,
                                                           @RequestParam(required = false) Long pageSize,
                                                           @RequestParam(defaultValue = "true") boolean queryWithCount,
                                                           @RequestParam(required = false) String sort,
                                                           @RequestParam(defaultValue = "1") int order,
                                                           @RequestParam(required = false) Integer color,
                                                           @RequestParam(required = false) String tag,
                                                           @RequestParam(required = false) String tagValue) {
        return ResultUtil.makeResult(() -> {
            QBook book = QBook.book;
            BlazeJPAQuery<Book> query = queryFactory.selectFrom(book);
            if (color != null) {
                // Keeps rows whose mask contains the color's bit. With bin 4, colors 5 gives 5 & 4
                // = 4 and matches, while colors 2 gives 0 and is dropped. An unknown color value
                // yields bin 0.
                int bin = EnumUtil.valueOf(Color.class, color).map(BaseEnum::getBin).orElse(0);
                query.where(AppExpressions.bitwise(book.colors, bin).eq(bin));
            }
            if (tag != null) {
                // Compares the String stored under key tag in the tags JSON with tagValue. The
                // filter applies only when tag is given.
                query.where(AppExpressions.json(String.class, book.tags, tag).eq(tagValue));
            }
            QueryParam.QueryParamBuilder param = QueryParam.builder().queryWithCount(queryWithCount);
            // A pager is set only when both numbers are given. With either one missing, QueryParam
            // keeps its null pager.
            if (pageNumber != null && pageSize != null) {
                param.pager(new QueryParam.Pager(pageNumber, pageSize));
            }
            if (sort != null) {
                // At most one sort field is passed, with order defaulting to 1 from the request
                // parameter.
                param.sort(List.of(QueryParam.Sort.builder().field(sort).orderBy(order).build()));
            }
            // BookQueryResult receives the filtered query and the built QueryParam, whose
            // queryWithCount defaults to true from the request.
            return new BookQueryResult(query).pagerResult(param.build());
        });
    }
}
