/*
 * Static helpers that translate between BaseEnum constants, their int values, their descriptions
 * and bit masks. Single lookups scan the class's enum constants linearly and take the first match,
 * so duplicate values or descriptions resolve to the earliest declared constant. The mask helpers
 * OR together each constant's getBin bit, and toEnumList reverses this by testing each constant's
 * bit against a mask.
 */
package com.welsatro.library.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 枚举转换助手
 */
public class EnumUtil {

    /**
     * 获取二进制值
     *
     * @param eClass
     * @param value
     * @param <T>
     * @return
     */
    public static <T extends BaseEnum> Integer valueOf(Class<T> eClass, List<Integer> value) {
        // A null or empty list yields null, whereas a list whose values all fail to match yields
        // 0.
        if (value == null || value.isEmpty()) {
            return null;
        }
        // Values with no matching constant are dropped; for values 1 and 3 the bits 1 and 4 OR to
        // 5.
        return value.stream()
                .map(x -> valueOf(eClass, x).orElse(null))
                .filter(Objects::nonNull)
                .map(BaseEnum::getBin)
                .reduce(0, (t, t2) -> t | t2);
    }

    /**
     * 获取二进制值
     *
     * @param value
     * @param <T>
     * @return
     */
    public static <T extends BaseEnum> Integer valueOf(List<T> value) {
        // An empty list reduces to the identity 0.
        return value.stream()
                .map(BaseEnum::getBin)
                .reduce(0, (t, t2) -> t | t2);
    }

    public static <T extends BaseEnum> Optional<T> valueOf(Class<T> eClass, Integer value) {
        // Returns the first constant whose value equals the argument; a null value matches none,
        // giving an empty Optional.
        return Arrays.stream(eClass.getEnumConstants())
                .filter(x -> Objects.equals(x.getValue(), value))
                .findFirst();
    }

    public static <T extends BaseEnum> T valueOf(Class<T> eClass, Integer value, T def) {
        return EnumUtil.valueOf(eClass, value).orElse(def);
    }

    public static <T extends BaseEnum> Optional<T> valueOf(Class<T> eClass, String value) {
        // Matching on description is exact and case-sensitive; a null argument matches nothing.
        return Arrays.stream(eClass.getEnumConstants())
                .filter(x -> x.getDesc().equals(value))
                .findFirst();
    }

    public static <T extends BaseEnum> T valueOf(Class<T> eClass, String value, T def) {
        return EnumUtil.valueOf(eClass, value).orElse(def);
    }

    public static <T extends BaseEnum> String toDesc(Class<T> eClass, Integer value) {
        return Arrays.stream(eClass.getEnumConstants())
                .filter(x -> Objects.equals(x.getValue(), value))
                .findFirst()
                .map(BaseEnum::getDesc)
                .orElse(null);
    }

    public static <T extends BaseEnum> Optional<Object> toExtras(Class<T> eClass, Integer value, String key) {
        // Empty when no constant matches, when its extras are null, or when the key is absent or
        // mapped to null.
        return toExtras(eClass, value).map(x -> x.get(key));
    }

    public static <T extends BaseEnum> Optional<Map<String, Object>> toExtras(Class<T> eClass, Integer value) {
        return Arrays.stream(eClass.getEnumConstants())
                .filter(x -> Objects.equals(x.getValue(), value))
                .findFirst()
                .map(BaseEnum::getExtras);
    }

    public static <T extends BaseEnum> List<T> toEnumList(Class<T> eClass, Integer value) {
        if (value == null) {
            return new ArrayList<>();
        }
        // Keeps every constant whose bit is set in the mask, in declaration order; mask 5 returns
        // the constants with values 1 and 3.
        return Arrays.stream(eClass.getEnumConstants())
                .filter(x -> (value & x.getBin()) == x.getBin())
                .collect(Collectors.toList());
    }

    public static <T extends BaseEnum> List<String> toDescList(Class<T> eClass, Integer value) {
        // Descriptions follow the order of toEnumList.
        List<T> list = toEnumList(eClass, value);
        if (list == null) {
            return new ArrayList<>();
        }
        return list.stream()
                .map(BaseEnum::getDesc)
                .collect(Collectors.toList());
    }

    public static <T extends BaseEnum> List<Integer> toValueList(Class<T> eClass, Integer value) {
        List<T> list = toEnumList(eClass, value);
        if (list == null) {
            return new ArrayList<>();
        }
        return list.stream()
                .map(BaseEnum::getValue)
                .collect(Collectors.toList());
    }
}
