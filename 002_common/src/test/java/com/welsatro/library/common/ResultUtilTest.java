/*
 * Checks how ResultUtil.makeResult wraps a handler. A returned value becomes a success with code
 * 0002 and the value as data. A thrown Exception or ServiceException becomes code 0003, with its
 * message as msg and no data. validFail gives code 0004.
 */
package com.welsatro.library.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ResultUtilTest {

    @Test
    void valueGivesSuccess() {
        Result<String> result = ResultUtil.makeResult(() -> "ok");
        assertTrue(result.isSuccess);
        assertEquals("0002", result.resultCode);
        assertEquals("ok", result.data);
    }

    @Test
    void throwingHandlerGivesBusinessError() {
        Result<String> checked = ResultUtil.makeResult(() -> {
            throw new Exception("失败");
        });
        assertFalse(checked.isSuccess);
        assertEquals("0003", checked.resultCode);
        assertEquals("失败", checked.msg);
        assertNull(checked.data);

        Result<Object> service = ResultUtil.makeResult(() -> {
            throw new ServiceException("业务失败");
        });
        assertEquals("0003", service.resultCode);
        assertEquals("业务失败", service.msg);
    }

    @Test
    void validFailAndNullHandler() {
        Result<Object> result = ResultUtil.validFail("参数错误");
        assertFalse(result.isSuccess);
        assertEquals("0004", result.resultCode);
        assertEquals("参数错误", result.msg);

        // A null handler throws out of makeResult instead of turning into a failure Result, so
        // callers must always pass one.
        assertEquals("handler不能为空", assertThrows(ServiceException.class, () -> ResultUtil.makeResult(null)).getMessage());
    }
}
