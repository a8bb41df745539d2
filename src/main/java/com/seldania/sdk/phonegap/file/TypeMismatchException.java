/*
 * Checked exception that stores just the message passed to its superclass.
 */
package com.seldania.sdk.phonegap.file;

public class TypeMismatchException extends Exception {
    public TypeMismatchException(String message) {
        super(message);
    }
}
