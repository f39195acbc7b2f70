/*
 * Runtime exception with an int code fixed at construction; the message goes to RuntimeException
 * and getCode returns the code unchanged.
 */
package com.bravimex.weathergo.core.service.exception;

/**
 * A failure that carries a result code, such as -4000 for a rejected token. Unchecked, so the HTTP
 * sources can throw it through openReader and the tasks catch it beside IOException.
 */
public class ServiceException extends RuntimeException {
    private final int code;

    public ServiceException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
