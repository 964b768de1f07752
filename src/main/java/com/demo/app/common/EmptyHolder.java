/*
 * Declares an empty final class with no members.
 */
package com.demo.app.common;

public final class EmptyHolder {
}
