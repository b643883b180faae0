package org.torbelor.core.exceptions;

/**
 * Thrown by operations that are not implemented.
 */
public class NotImplementedException extends RuntimeException {
}
