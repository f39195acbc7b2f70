/*
 * Type token that tells ApiClient.execute to read the token response into a Token, built with its
 * owning task.
 */
package com.bravimex.weathergo.core.service.events.base;

import com.bravimex.weathergo.core.service.model.Token;
import com.bluelinelabs.logansquare.ParameterizedType;

class TokenParser extends ParameterizedType<Token> {
    final BaseRequestTask parent;

    TokenParser(BaseRequestTask parent) {
        this.parent = parent;
    }
}
