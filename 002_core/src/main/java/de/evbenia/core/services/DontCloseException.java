/*
 * Unchecked exception type that declares no fields, constructors or methods of its own.
 */
package de.evbenia.core.services;

public class DontCloseException extends RuntimeException {}
