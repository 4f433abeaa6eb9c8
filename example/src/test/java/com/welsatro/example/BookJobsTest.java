/*
 * Integration tests that run the full Spring context and save three books through BookController
 * before each test. They check that ids are snowflake ids carrying the worker id kept in Redis,
 * and that a worker-id lock held elsewhere makes WorkerIdLock throw. They also cover paging,
 * sorting and filtering in BookController.query. From the assertions, query's arguments are page,
 * page size, whether to count, sort field, direction, a color value and a tag key and value.
 */
package com.welsatro.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.blazebit.persistence.querydsl.BlazeJPAQueryFactory;
import com.welsatro.library.common.Result;
import com.welsatro.library.jpa.OrderBy;
import com.welsatro.library.jpa.PageList;
import com.welsatro.library.jpa.QueryParam;
import com.welsatro.library.snowflakid.components.WorkerIdLock;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

@SpringBootTest
class BookJobsTest {
    @Autowired
    BookController bookController;

    @Autowired
    BookRepository bookRepository;

    @Autowired
    StringRedisTemplate redisTemplate;

    @Autowired
    BlazeJPAQueryFactory queryFactory;

    @Autowired
    RedissonClient redissonClient;

    @Autowired
    WorkerIdLock workerIdLock;

    List<Book> books;

    @BeforeEach
    void fill() {
        // Clearing first means each test sees exactly these three books, saved in this order.
        bookRepository.deleteAll();
        books = List.of(
                save("Java", Color.RED, List.of(1, 3), Map.of("k", "v")),
                save("Go", Color.GREEN, List.of(2), Map.of("k", "w")),
                save("Rust", Color.BLUE, List.of(1, 2), Map.of("k", "v", "n", 1)));
    }

    Book save(String title, Color color, List<Integer> colors, Map<String, Object> tags) {
        // Saving through the controller lets the tests check what it stores: the colors list 1 and
        // 3 comes back as the single int 5.
        Result<Book> result = bookController.save(new BookController.BookRequest(title, BigDecimal.TEN, color, colors, tags, null));
        assertTrue(result.isSuccess, result.msg);
        return result.data;
    }

    List<String> titles(Result<PageList<BookQueryResult.BookDto>> result) {
        assertTrue(result.isSuccess, result.msg);
        // Fails on an error Result before reading the page, so a bad query shows its message
        // rather than a NullPointerException.
        return result.data.getData().stream().map(BookQueryResult.BookDto::title).toList();
    }

    @Test
    void snowflakeIdsWithTheWorkerIdFromRedis() throws InterruptedException {
        Set<Long> ids = books.stream().map(Book::getId).collect(Collectors.toSet());
        // Three distinct ids mean no two saves got the same id.
        assertEquals(3, ids.size());
        Book java = bookController.get(books.get(0).getId()).data;
        assertEquals("Java", java.getTitle());
        assertEquals(5, java.getColors());
        assertEquals("v", java.getTags().get("k"));

        // This context has no web server, so its worker key ends in "@null".
        Set<String> keys = redisTemplate.keys("example:worker_id::*@null");
        assertEquals(1, keys.size());
        // Exactly one key matches, and its value is the worker id as a decimal string, so it is
        // compared as text.
        String workerId = redisTemplate.opsForValue().get(keys.iterator().next());
        // Bits 6 to 11 of a snowflake id hold the worker id.
        ids.forEach(id -> assertEquals(workerId, String.valueOf((id >> 6) & 63)));

        // A lock that another instance holds past the wait is neither skipped nor released.
        RLock held = redissonClient.getLock("example:worker_id_lock");
        // Taking the lock on another thread gives it a different owner, so this thread can neither
        // take it nor release it with a plain unlock.
        Thread other = new Thread(held::lock);
        other.start();
        // join makes sure the lock is held before tryLock is tried.
        other.join();
        try {
            // fail throws an Error, not a RuntimeException, so if the task ran, assertThrows would
            // report the wrong exception type.
            assertThrows(RuntimeException.class, () -> workerIdLock.tryLock(() -> fail("ran without the lock")));
            assertTrue(held.isLocked());
        } finally {
            // forceUnlock releases the lock whatever thread holds it, so later tests are not
            // blocked.
            held.forceUnlock();
        }
    }

    @Test
    void pagingWithAndWithoutCount() {
        // Both modes must give the same first page and a count of 3, so the count is filled even
        // when withCount is false.
        for (boolean withCount : new boolean[]{true, false}) {
            Result<PageList<BookQueryResult.BookDto>> page = bookController.query(1L, 2L, withCount, null, 1, null, null, null);
            assertEquals(List.of("Java", "Go"), titles(page));
            assertEquals(3, page.data.getCount());
        }
        // Page 2 of size 2 holds only the third book.
        assertEquals(List.of("Rust"), titles(bookController.query(2L, 2L, true, null, 1, null, null, null)));
        Result<PageList<BookQueryResult.BookDto>> all = bookController.query(null, null, true, null, 1, null, null, null);
        // Without page and size, every row comes back and no pager is set.
        assertNull(all.data.getPager());
        // Java's stored colors value 5 comes out as the descriptions of RED and BLUE.
        assertEquals(List.of("红色", "蓝色"), all.data.getData().get(0).colors());
    }

    @Test
    void sortAndBadSort() {
        // Direction 1 sorts titles ascending (Go, Java, Rust); -1 reverses that.
        assertEquals(List.of("Go", "Java", "Rust"), titles(bookController.query(null, null, true, "title", 1, null, null, null)));
        assertEquals(List.of("Rust", "Java", "Go"), titles(bookController.query(null, null, true, "title", -1, null, null, null)));
        Result<PageList<BookQueryResult.BookDto>> sorted = bookController.query(1L, 2L, true, "title", -1, null, null, null);
        // Sorting comes before paging: page 1 of the descending order is Rust, Java, and the count
        // still covers all 3 books.
        assertEquals(List.of("Rust", "Java"), titles(sorted));
        assertEquals(3, sorted.data.getCount());
        // Equal prices fall back to the id, in the order of saving.
        assertEquals(List.of("Rust"), titles(bookController.query(2L, 2L, true, "price", 1, null, null, null)));
        // A joined alias is sorted by its own name.
        QBook other = new QBook("other");
        // The self-join on id gives each book one partner row under alias other, so ordering by
        // other.title orders the books by their own titles.
        BookQueryResult joined = new BookQueryResult(queryFactory.selectFrom(QBook.book).leftJoin(QBook.book, other).on(other.id.eq(QBook.book.id)));
        assertEquals(List.of("Rust", "Java", "Go"), joined.list(List.of(new QueryParam.Sort("other", "title", OrderBy.DESC)))
                .stream().map(BookQueryResult.BookDto::title).toList());
        // An unknown sort field comes back as a failed Result with the message 排序参数异常 (sort
        // parameter error) instead of being thrown.
        Result<?> bad = bookController.query(null, null, true, "nosuchfield", 1, null, null, null);
        assertFalse(bad.isSuccess);
        assertEquals("排序参数异常", bad.msg);
    }

    @Test
    void bitwiseAndJsonFilters() {
        // The sixth argument is a Color value the book must include: RED (1) matches Java (1, 3)
        // and Rust (1, 2), BLUE (3) only Java.
        assertEquals(List.of("Java", "Rust"), titles(bookController.query(null, null, true, null, 1, 1, null, null)));
        assertEquals(List.of("Java"), titles(bookController.query(null, null, true, null, 1, 3, null, null)));
        // Tag k = v matches Java and Rust; Go has k = w.
        assertEquals(List.of("Java", "Rust"), titles(bookController.query(null, null, true, null, 1, null, "k", "v")));
        // Filters combine: GREEN (2) matches Go and Rust, but of those only Rust has k = v.
        assertEquals(List.of("Rust"), titles(bookController.query(null, null, true, null, 1, 2, "k", "v")));
    }
}
