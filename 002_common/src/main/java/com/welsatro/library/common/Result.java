/*
 * Carries a success flag, message, status code and typed payload; MakeResult produces the payload
 * and may throw.
 */
package com.welsatro.library.common;

public class Result<T> {

    public boolean isSuccess;
    public String msg;
    public String resultCode;
    public T data;

    public interface MakeResult<T>{
        public T apply() throws Exception;
    };
}
