/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.telleno.dtloom;

public final class EmptyStub {}
