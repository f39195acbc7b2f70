/*
 * Holds one host and its ping time in ms, or -1 on failure.
 */
package com.bravimex.weathergo.speed;

public class PingResult {
    String address;
    int timeMs;
}
