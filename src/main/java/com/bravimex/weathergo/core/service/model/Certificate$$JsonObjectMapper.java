package com.bravimex.weathergo.core.service.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Certificate$$JsonObjectMapper extends JsonMapper<Certificate> {
  @Override
  public Certificate parse(g jsonParser) throws IOException {
    Certificate instance = new Certificate();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // If the START_OBJECT check fails, this returns null rather than an empty Certificate, so
    // callers must test for null.
    if (jsonParser.c() != j.START_OBJECT) {
      jsonParser.b();
      return null;
    }
    // Reads name and value pairs until END_OBJECT. parseField ignores any name other than
    // sessionId and uuid.
    while (jsonParser.a() != j.END_OBJECT) {
      String fieldName = jsonParser.d();
      jsonParser.a();
      parseField(instance, fieldName, jsonParser);
      jsonParser.b();
    }
    return instance;
  }

  @Override
  public void parseField(Certificate instance, String fieldName, g jsonParser) throws IOException {
    if ("sessionId".equals(fieldName)) {
      instance.setSessionId(jsonParser.a((String) null));
    } else if ("uuid".equals(fieldName)) {
      instance.setUuid(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(Certificate object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null value goes to the else branch, which still writes the key, as serializeNullObjects on
    // Certificate requires.
    if (object.getSessionId() != null) {
      jsonGenerator.a("sessionId", object.getSessionId());
    } else {
      jsonGenerator.a("sessionId");
      jsonGenerator.e();
    }
    if (object.getUuid() != null) {
      jsonGenerator.a("uuid", object.getUuid());
    } else {
      jsonGenerator.a("uuid");
      jsonGenerator.e();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
