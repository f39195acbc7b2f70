/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.bravimex.weathergo.core;

class Placeholder {
}
