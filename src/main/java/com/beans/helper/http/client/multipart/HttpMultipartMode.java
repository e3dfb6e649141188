/*
 * Declares two constants, STRICT and BROWSER_COMPATIBLE, that select a multipart mode.
 */
package com.beans.helper.http.client.multipart;

public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
