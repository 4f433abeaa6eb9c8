package com.welsatro.library.common;

/**
 * 业务异常; ResultUtil logs it in short, without the full stack trace.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}
