/*
 * Checked exception with no message or fields, signalling a parse failure.
 */
package com.torroto.exceptions;

public class ParseErrorException extends Exception {

}
