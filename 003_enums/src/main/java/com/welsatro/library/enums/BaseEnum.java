/*
 * Defines enums carrying an int value and description, with optional id, code and extras.
 */
package com.welsatro.library.enums;

import java.util.Map;

public interface BaseEnum {
    int getValue();

    String getDesc();

    default Long getId() {
        return null;
    }

    default String getCode() {
        return null;
    }

    default Map<String, Object> getExtras() {
        return null;
    }

    /**
     * 获取二进制
     *
     * @return
     */
    default int getBin() {
        // Value 1 gives bit 1; value 3 gives 1 << 2 = 4.
        return 1 << (this.getValue() - 1);
    }
}
