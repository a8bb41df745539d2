/*
 * Checked exception that only carries the message given to its constructor.
 */
package com.seldania.sdk.phonegap.file;

public class FileExistsException extends Exception {
    public FileExistsException(String message) {
        super(message);
    }
}
