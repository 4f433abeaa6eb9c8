/*
 * Builds Querydsl paths whose text is a function call, json_get over a JSON value and Bitwise over
 * a column and a constant, so queries can use functions Querydsl has no method for.
 */
package com.welsatro.library.jpa;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.Expressions;
import com.querydsl.core.types.dsl.NumberExpression;
import com.querydsl.core.types.dsl.SimplePath;

import java.util.Arrays;
import java.util.stream.Collectors;

public class AppExpressions {

    public static <T> SimplePath<T> json(Class<T> clazz, Path<?> json, String... fieldPath) {
        // With path p and fields "a","b", the template becomes json_get(%s,"a","b"), and format
        // puts the text of p in place of %s.
        String template = "json_get(%s" + Arrays.stream(fieldPath).map(x -> ",\"" + x + "\"")
                .collect(Collectors.joining()) + ")";
        return Expressions.path(clazz, String.format(template, json));
    }

    public static NumberExpression<Integer> bitwise(Path<?> path, Integer value) {
        // The Bitwise name matches BitwiseFunction.FUNCTION_NAME, whose render writes the call as
        // (path & value).
        return Expressions.numberPath(Integer.class, String.format("Bitwise(%s , %s)", path, value));
    }

    public static NumberExpression<Long> bitwise(Path<?> path, Long value) {
        return Expressions.numberPath(Long.class, String.format("Bitwise(%s , %s)", path, value));
    }

}
