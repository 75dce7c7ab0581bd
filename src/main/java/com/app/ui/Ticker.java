/*
 * Declares an empty final class with no fields or methods.
 */
package com.app.ui;

public final class Ticker {
}
