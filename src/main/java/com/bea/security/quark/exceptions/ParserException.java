package com.bea.security.quark.exceptions;

/**
 * A policy language text could not be parsed.
 */
public class ParserException extends Exception {
}
