/*
 * Marker type with no members; implementers only gain Serializable.
 */
package com.torroto.shops.wehkamp.dto;

import java.io.Serializable;

public interface Filter extends Serializable {
}
