package com.torroto.exceptions;

/**
 * Checked exception for a lookup that found no result. It carries no message.
 */
public class ResultNotFoundException extends Exception {

}
