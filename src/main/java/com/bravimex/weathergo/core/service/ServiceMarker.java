/*
 * Declares an empty package-private class with no members.
 */
package com.bravimex.weathergo.core.service;

class ServiceMarker {
}
