package com.weldanor.utils.api;

/**
 * Outcome of a server request, kept by each task in its responseType.
 */
public enum ApiTokenValues {
    SUCCESS_TOKEN,
    UNAUTHORIZED_TOKEN,
    FORBIDDEN_TOKEN,
    SERVER_ERROR_TOKEN,
    UNKNOWN_ERROR_TOKEN,
    NO_INTERNET_CONNECTION,
    SPECIAL_ERROR,
    SPECIAL_ERROR_2
}
