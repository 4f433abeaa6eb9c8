/*
 * Renders the JPQL function Bitwise(a, b) as the expression (a & b), a bitwise AND of its two
 * arguments, with the result typed as the first argument.
 */
package com.welsatro.library.jpa;

import com.blazebit.persistence.spi.FunctionRenderContext;
import com.blazebit.persistence.spi.JpqlFunction;

public class BitwiseFunction implements JpqlFunction {
    public static final String FUNCTION_NAME = "Bitwise";

    @Override
    public boolean hasArguments() {
        return true;
    }

    @Override
    public boolean hasParenthesesIfNoArguments() {
        return true;
    }

    @Override
    public Class<?> getReturnType(Class<?> firstArgumentType) {
        // An Integer column gives an Integer result, and a Long column gives a Long.
        return firstArgumentType;
    }

    @Override
    public void render(FunctionRenderContext context) {
        context.addChunk("(");
        context.addArgument(0);
        context.addChunk(" & ");
        context.addArgument(1);
        context.addChunk(")");

    }

}
