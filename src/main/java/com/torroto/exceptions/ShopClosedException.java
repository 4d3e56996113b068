package com.torroto.exceptions;

/**
 * Checked exception for a shop that is closed. It carries no message.
 */
public class ShopClosedException extends Exception {

}
