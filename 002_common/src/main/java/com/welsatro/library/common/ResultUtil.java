/*
 * makeResult runs a handler and maps its value or any Throwable to an OK or BusinessError Result;
 * validFail builds a ValidERROR Result directly.
 */
package com.welsatro.library.common;

import java.util.Objects;

import org.slf4j.LoggerFactory;

public class ResultUtil {
    private static final org.slf4j.Logger logger = LoggerFactory.getLogger("log");

    public static <T> Result<T> makeResult(Result.MakeResult<T> handler) {
        Result<T> result = new Result<T>();

        // This check runs outside the try, so a null handler throws ServiceException instead of
        // producing a failed Result.
        if (Objects.isNull(handler)) {
            throw new ServiceException("handler不能为空");
        }

        try {
            T obj = handler.apply();
            result.isSuccess = true;
            result.data = obj;
            result.resultCode = ResultCode.OK;
        } catch (Throwable e) {
            log(e);
            result.isSuccess = false;
            result.msg = e.getMessage();
            result.resultCode = ResultCode.BusinessError;
        }
        return result;
    }

    public static <T> Result<T> validFail(String errorMsg) {
        Result<T> result = new Result<T>();
        result.isSuccess = false;
        result.msg = errorMsg;
        result.resultCode = ResultCode.ValidERROR;
        return result;
    }

    private static void log(Throwable e) {
        if (e instanceof ServiceException) {
            try {
                // A ServiceException logs only its throw site, not a full trace; an empty stack
                // trace fails here and falls back to full logging.
                StackTraceElement ste =  e.getStackTrace()[0];
                String throwSite = ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")";
                logger.error(e.getMessage() + System.lineSeparator() + throwSite);
            }catch (Exception ex){
                logger.error(e.getMessage(), e);
            }
        } else {
            logger.error(e.getMessage(), e);
        }
    }
}
