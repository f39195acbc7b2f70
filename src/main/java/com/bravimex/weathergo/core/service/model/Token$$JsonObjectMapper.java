package com.bravimex.weathergo.core.service.model;

import com.a.a.a.d_2;
import com.a.a.a.g;
import com.a.a.a.j;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {
  @Override
  public Token parse(g jsonParser) throws IOException {
    Token instance = new Token();
    if (jsonParser.c() == null) {
      jsonParser.a();
    }
    // If the START_OBJECT check fails, this returns null rather than an empty Token.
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
  public void parseField(Token instance, String fieldName, g jsonParser) throws IOException {
    // Only jwt is read, and any other field name is skipped.
    if ("jwt".equals(fieldName)) {
      instance.setJwt(jsonParser.a((String) null));
    }
  }

  @Override
  public void serialize(Token object, d_2 jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.c();
    }
    // A null jwt still writes the key, matching serializeNullObjects.
    if (object.getJwt() != null) {
      jsonGenerator.a("jwt", object.getJwt());
    } else {
      jsonGenerator.a("jwt");
      jsonGenerator.e();
    }
    if (writeStartAndEnd) {
      jsonGenerator.d();
    }
  }
}
