package com.welsatro.example;

import com.welsatro.library.excel.model.ExcelVerify;

import java.math.BigDecimal;

/**
 * 价格须大于0; an empty price is left to the other checks.
 */
public class PriceVerify implements ExcelVerify<BigDecimal> {

    @Override
    public boolean verify(BigDecimal data) {
        return data == null || data.signum() > 0;
    }
}
