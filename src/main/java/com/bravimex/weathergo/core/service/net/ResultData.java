/*
 * Envelope for an API reply, holding a numeric code, a message and a payload of type T. ApiClient
 * fills it from JSON through ResultData$$JsonObjectMapper or builds one for failures. code is 0
 * until set, and the two-argument constructor makes a result with no data.
 */
package com.bravimex.weathergo.core.service.net;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(serializeNullCollectionElements = true,
        serializeNullObjects = true)
public class ResultData<T> {

    @JsonField(name = "code")
    private int code;

    @JsonField(name = "message")
    private String message;

    @JsonField(name = "data")
    private T data;

    public ResultData(int code, String message) {
        this.message = message;
        this.code = code;
    }

    public ResultData() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
