/*
 * Holds the UTF-8 charset as a shared default constant for multipart code.
 */
package com.beans.helper.http.client.multipart;

import java.nio.charset.Charset;

public class MIME {

    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
}
