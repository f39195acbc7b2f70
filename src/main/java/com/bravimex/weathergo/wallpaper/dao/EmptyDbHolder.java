/*
 * A package-private class with no members or behavior.
 */
package com.bravimex.weathergo.wallpaper.dao;

class EmptyDbHolder {
}
