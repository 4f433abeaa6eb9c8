/*
 * Lists the book colors, each with an int value, a Chinese description and an English code. The
 * tests read them back in this order as EnumsModel rows through findEnums("color").
 */
package com.welsatro.example;

import com.welsatro.library.enums.BaseEnum;
import com.welsatro.library.enums.annotations.EnumApi;

@EnumApi
public enum Color implements BaseEnum {
    RED(1, "红色", "red"),
    GREEN(2, "绿色", "green"),
    BLUE(3, "蓝色", "blue");

    private final int value;
    private final String desc;
    private final String code;

    Color(int value, String desc, String code) {
        this.value = value;
        this.desc = desc;
        this.code = code;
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
    public String getCode() {
        return code;
    }
}
