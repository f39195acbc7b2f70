/*
 * Gives LoganSquare the ResultData type; ApiClient adds the data type as its parameter.
 */
package com.bravimex.weathergo.core.service.net;

import com.bluelinelabs.logansquare.ParameterizedType;

class ResultType extends ParameterizedType<ResultData> {

    final ApiClient owner;

    ResultType(ApiClient owner) {
        this.owner = owner;
    }
}
