package com.bravimex.weathergo.core.service.net;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;

import java.io.IOException;

public final class ResultData$$JsonObjectMapper<T> extends JsonMapper<ResultData<T>> {
  private final JsonMapper<T> m84ClassJsonMapper;

  /**
   * Registers itself before resolving the data mapper, so a type that refers back to ResultData
   * finds this instance instead of recursing.
   */
  public ResultData$$JsonObjectMapper(ParameterizedType _parameterizedType, ParameterizedType m84ClassType, SimpleArrayMap<ParameterizedType, JsonMapper> _parameterizedMappers) {
    _parameterizedMappers.put(_parameterizedType, this);
    m84ClassJsonMapper = LoganSquare.mapperFor(m84ClassType, _parameterizedMappers);
  }

  @Override
  public ResultData<T> parse(g jsonParser) throws IOException {
    ResultData<T> instance = new ResultData<>();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // If the START_OBJECT check fails, this returns null, and ApiClient turns that into code
    // -2007.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(ResultData<T> instance, String fieldName, g jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      instance.setCode(jsonParser.m());
    } else if ("data".equals(fieldName)) {
      // data is handed to the mapper resolved from the type parameter T.
      instance.setData(m84ClassJsonMapper.parse(jsonParser));
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(ResultData<T> object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // code is a primitive int, so it is always written and has no null branch.
    jsonGenerator.a("code", object.getCode());
    if (object.getData() != null) {
      jsonGenerator.a("data");
      // writeStartAndEnd is true, so the nested value writes its own object start and end.
      m84ClassJsonMapper.serialize(object.getData(), jsonGenerator, true);
    } else {
      jsonGenerator.a("data");
      jsonGenerator.e();
    }
    if (object.getMessage() != null) {
      jsonGenerator.a("message", object.getMessage());
    } else {
      jsonGenerator.a("message");
      jsonGenerator.e();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
