/*
 * Unchecked exception carrying only a message, so throwers need not declare it.
 */
package com.welbetro.news.util;

public class FastException extends RuntimeException {

    public FastException(String message) {
        super(message);
    }
}
