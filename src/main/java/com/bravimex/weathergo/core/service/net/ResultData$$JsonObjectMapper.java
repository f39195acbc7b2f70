/*
 * Maps the generic ResultData envelope to and from JSON and passes the data field to the mapper
 * for the type argument T. The constructor puts itself in the shared map of parameterized mappers
 * before it resolves T's mapper with that same map, so a lookup of this ResultData type during
 * that resolution can find it. parse walks the fields like the other mappers here. serialize
 * always writes code, data and message, as JSON null when data or message is missing.
 */
package com.bravimex.weathergo.core.service.net;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;

import java.io.IOException;

public final class ResultData$$JsonObjectMapper<T> extends JsonMapper<ResultData<T>> {
  private final JsonMapper<T> m84ClassJsonMapper;

  public ResultData$$JsonObjectMapper(ParameterizedType _parameterizedType, ParameterizedType m84ClassType, SimpleArrayMap<ParameterizedType, JsonMapper> _parameterizedMappers) {
    _parameterizedMappers.put(_parameterizedType, this);
    m84ClassJsonMapper = LoganSquare.mapperFor(m84ClassType, _parameterizedMappers);
  }

  @Override
  public ResultData<T> parse(JsonParser jsonParser) throws IOException {
    ResultData<T> instance = new ResultData<>();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ResultData<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      // getValueAsInt gives 0 for null or for a value it cannot read as an int, and
      // ApiClient.execute then reports 1000.
      instance.setCode(jsonParser.getValueAsInt());
    } else if ("data".equals(fieldName)) {
      // The parser sits on the value's first token, so the nested mapper can read a whole object;
      // an object mapper such as Token's returns null for a non-object value.
      instance.setData(m84ClassJsonMapper.parse(jsonParser));
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ResultData<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("code", object.getCode());
    if (object.getData() != null) {
      jsonGenerator.writeFieldName("data");
      m84ClassJsonMapper.serialize(object.getData(), jsonGenerator, true);
    } else {
      jsonGenerator.writeFieldName("data");
      jsonGenerator.writeNull();
    }
    if (object.getMessage() != null) {
      jsonGenerator.writeStringField("message", object.getMessage());
    } else {
      jsonGenerator.writeFieldName("message");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
