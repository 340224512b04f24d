/*
 * Checked exception with no fields or constructors of its own.
 */
package com.evlavio.blingvpn.exception;

public class ConfigException extends Exception {
}
