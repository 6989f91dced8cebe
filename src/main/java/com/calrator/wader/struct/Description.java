/*
 * Declares an empty class with no fields or methods.
 */
package com.calrator.wader.struct;

public class Description {
}
