/*
 * Checked exception with no state beyond the message passed to Exception.
 */
package com.seldania.sdk.phonegap.file;

public class InvalidModificationException extends Exception {
    public InvalidModificationException(String message) {
        super(message);
    }
}
