/*
 * Declares an empty abstract type with no fields or methods.
 */
package com.torroto.shops;

public abstract class MTO {
}
