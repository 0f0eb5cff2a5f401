/*
 * Four plain constants with no fields or methods, naming token and connection failure cases.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

public enum TokenStates {
    UNAUTHORIZED_TOKEN,
    SERVER_ERROR_TOKEN,
    UNKNOWN_ERROR_TOKEN,
    NO_INTERNET_CONNECTION
}
