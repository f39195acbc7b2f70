package com.bravimex.weathergo.speed;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * @Description 回调接口类
 */
public interface PingOutputParser {
    /**
     * @param tag 标签
     * @param reader 输出流
     */
    void parseStream(String tag, BufferedReader reader) throws IOException;
}
