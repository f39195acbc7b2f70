/*
 * Holds a session id and a uuid, both strings, read and written as JSON by
 * Certificate$$JsonObjectMapper; each stays null until set or parsed.
 */
package com.bravimex.weathergo.core.service.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(serializeNullCollectionElements = true,
        serializeNullObjects = true)
public class Certificate {

    @JsonField(name = "sessionId")
    private String sessionId;

    @JsonField(name = "uuid")
    private String uuid;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
