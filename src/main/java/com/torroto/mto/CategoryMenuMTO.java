/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.torroto.mto;

public class CategoryMenuMTO {
}
