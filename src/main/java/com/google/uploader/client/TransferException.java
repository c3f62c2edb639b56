/*
 * A checked exception for a failed transfer that carries a numeric status code alongside its
 * message and cause.
 */
package com.google.uploader.client;

public class TransferException extends Exception {
    public final int statusCode;

    public TransferException(String message, Throwable cause, int statusCode) {
        super(message, cause);
        this.statusCode = statusCode;
    }
}
