package com.seldania.sdk.except;

/**
 * Thrown when a request still failed after its last retry.
 */
public class RetriesExhaustedException extends RuntimeException {
    /**
     * Unchecked, so the methods that throw it need not declare it.
     */
    private static final long serialVersionUID = 1L;
}
