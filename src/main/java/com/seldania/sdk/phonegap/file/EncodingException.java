/*
 * Checked exception whose only state is the message handed to Exception.
 */
package com.seldania.sdk.phonegap.file;

public class EncodingException extends Exception {
    public EncodingException(String message) {
        super(message);
    }
}
