/*
 * Checked exception whose only content is the message supplied at construction.
 */
package com.seldania.sdk.phonegap.file;

public class NoModificationAllowedException extends Exception {
    public NoModificationAllowedException(String message) {
        super(message);
    }
}
