/*
 * Empty package-private class with no members or behavior.
 */
package com.bravimex.weathergo.core.service.model;

class ModelMarker {
}
