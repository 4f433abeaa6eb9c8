/*
 * Pins down how EnumUtil maps between single values, descriptions, extras and bitmasks, using a
 * three-constant enum. The mask sets bit value-1 for each value, so values 1 and 3 give 1 + 4 = 5,
 * and MIDDLE with HIGH gives 2 + 4 = 6. Lookups return Optional, a given default or null when no
 * constant matches.
 */
package com.welsatro.library.enums;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class EnumUtilTest {

    /**
     * Only HIGH carries extras, and LOW and MIDDLE return null, so the tests see how a missing map
     * is handled.
     */
    enum Level implements BaseEnum {
        LOW(1, "低", null), MIDDLE(2, "中", null), HIGH(3, "高", Map.of("color", "red"));

        private final int value;
        private final String desc;
        private final Map<String, Object> extras;

        Level(int value, String desc, Map<String, Object> extras) {
            this.value = value;
            this.desc = desc;
            this.extras = extras;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public String getDesc() {
            return desc;
        }

        @Override
        public Map<String, Object> getExtras() {
            return extras;
        }
    }

    @Test
    void valuesToBitmaskAndBack() {
        // The duplicate 3 sets the same bit again, and 9 matches no constant and adds nothing.
        Integer mask = EnumUtil.valueOf(Level.class, List.of(1, 3, 3, 9));
        assertEquals(5, mask);
        assertEquals(List.of(Level.LOW, Level.HIGH), EnumUtil.toEnumList(Level.class, mask));
        assertEquals(List.of("低", "高"), EnumUtil.toDescList(Level.class, mask));
        assertEquals(List.of(1, 3), EnumUtil.toValueList(Level.class, mask));
        // A list holding only unknown values gives 0, while an empty list gives null.
        assertEquals(0, EnumUtil.valueOf(Level.class, List.of(9)));
        assertNull(EnumUtil.valueOf(Level.class, List.<Integer>of()));
        assertEquals(6, EnumUtil.valueOf(List.of(Level.MIDDLE, Level.HIGH)));
        assertTrue(EnumUtil.toEnumList(Level.class, 0).isEmpty());
    }

    @Test
    void lookupByValueAndDesc() {
        assertEquals(Level.MIDDLE, EnumUtil.valueOf(Level.class, 2).orElseThrow());
        // Unknown value 7 falls back to the default passed in.
        assertEquals(Level.LOW, EnumUtil.valueOf(Level.class, 7, Level.LOW));
        assertEquals(Level.HIGH, EnumUtil.valueOf(Level.class, "高").orElseThrow());
        assertTrue(EnumUtil.valueOf(Level.class, "无").isEmpty());
        assertEquals("中", EnumUtil.toDesc(Level.class, 2));
        assertNull(EnumUtil.toDesc(Level.class, 4));
    }

    @Test
    void extras() {
        assertEquals("red", EnumUtil.toExtras(Level.class, 3, "color").orElseThrow());
        // LOW's null extras come back as an empty Optional rather than an exception.
        assertTrue(EnumUtil.toExtras(Level.class, 1).isEmpty());
        assertTrue(EnumUtil.toExtras(Level.class, 8, "color").isEmpty());
    }
}
