/*
 * Backend for one exchange: openReader yields the response body, and ApiClient calls release when
 * done.
 */
package com.bravimex.weathergo.core.service.net;

import java.io.IOException;
import java.io.Reader;

public interface HttpSource {

    String CLASS_NAME = HttpSource.class.getName();

    Reader openReader() throws IOException;

    void release();
}
