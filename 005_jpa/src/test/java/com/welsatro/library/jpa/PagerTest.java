/*
 * Checks the paging arithmetic of QueryParam.Pager, the defaults of QueryParam, and how PageList
 * carries its count and pager through mapping.
 */
package com.welsatro.library.jpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PagerTest {

    @Test
    void offsetAndLimit() {
        QueryParam.Pager pager = new QueryParam.Pager(3L, 20L);
        assertEquals(20, pager.getLimit());
        // Offset is (page - 1) * size, so page 3 of 20 skips 40 rows and page 1 skips none. A
        // missing size or page gives 0 instead of an exception.
        assertEquals(40, pager.getOffset());
        assertEquals(0, new QueryParam.Pager(1L, 20L).getOffset());
        assertEquals(0, new QueryParam.Pager(3L, null).getLimit());
        assertEquals(0, new QueryParam.Pager(null, null).getOffset());

        QueryParam param = new QueryParam();
        // A fresh QueryParam counts by default, has no pager and has an empty sort list.
        assertTrue(param.isQueryWithCount());
        assertNull(param.getPager());
        assertTrue(param.getSort().isEmpty());
    }

    @Test
    void pageListMapsOnlyTheData() {
        PageList<Integer> all = new PageList<>(List.of(1, 2, 3));
        assertEquals(3, all.getCount());
        assertNull(all.getPager());

        QueryParam.Pager pager = new QueryParam.Pager(2L, 2L);
        // mapTo rewrites only the data: count 9 stays although one item is present, and the same
        // Pager instance is carried over.
        PageList<String> mapped = new PageList<>(List.of(5), 9, pager).mapTo(x -> "#" + x);
        assertEquals(List.of("#5"), mapped.getData());
        assertEquals(9, mapped.getCount());
        assertSame(pager, mapped.getPager());

        // convert hands the whole PageList to the function and returns its result as is, null
        // included.
        assertEquals(Long.valueOf(9), mapped.<Long>convert(PageList::getCount));
        assertNull(mapped.convert(x -> null));
    }
}
