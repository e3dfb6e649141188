/*
 * Describes a body's MIME type, charset, transfer encoding and length, apart from its data.
 */
package com.beans.helper.http.client.multipart.content;

public interface ContentDescriptor {

    String getMimeType();

    String getCharset();

    String getTransferEncoding();

    long getContentLength();

}
