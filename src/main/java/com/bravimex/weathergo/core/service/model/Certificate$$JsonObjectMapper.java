/*
 * Reads and writes Certificate objects as JSON with LoganSquare's Jackson streaming API. parse
 * walks each field name of one object and hands the value after it to parseField, which fills
 * sessionId and uuid and ignores any other key. serialize writes both keys every time, as JSON
 * null when a value is unset, and adds the braces only when writeStartAndEnd is true.
 */
package com.bravimex.weathergo.core.service.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Certificate$$JsonObjectMapper extends JsonMapper<Certificate> {
  @Override
  public Certificate parse(JsonParser jsonParser) throws IOException {
    Certificate instance = new Certificate();
    // A parser that has not started has no current token, so one step moves it onto the first
    // token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // An array or scalar is skipped whole and gives null, not an empty Certificate.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // parseField reads only scalars, so this consumes any nested object or array under an
      // unknown key and the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Certificate instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("sessionId".equals(fieldName)) {
      instance.setSessionId(jsonParser.getValueAsString(null));
    } else if ("uuid".equals(fieldName)) {
      instance.setUuid(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Certificate object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getSessionId() != null) {
      jsonGenerator.writeStringField("sessionId", object.getSessionId());
    } else {
      jsonGenerator.writeFieldName("sessionId");
      jsonGenerator.writeNull();
    }
    if (object.getUuid() != null) {
      jsonGenerator.writeStringField("uuid", object.getUuid());
    } else {
      jsonGenerator.writeFieldName("uuid");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
