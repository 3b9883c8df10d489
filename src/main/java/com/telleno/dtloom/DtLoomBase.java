/*
 * Declares an empty abstract base class with no fields, constructors or methods.
 */
package com.telleno.dtloom;

public abstract class DtLoomBase {

}
