/*
 * Holds one JWT string under the JSON key jwt; it stays null until set or parsed.
 */
package com.bravimex.weathergo.core.service.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(serializeNullCollectionElements = true,
        serializeNullObjects = true)
public class Token {

    @JsonField(name = "jwt")
    private String jwt;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
