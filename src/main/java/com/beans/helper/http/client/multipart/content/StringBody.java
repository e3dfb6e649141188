/*
 * Holds text already encoded into bytes, so the length it reports and the bytes it writes come
 * from the same array.
 */
package com.beans.helper.http.client.multipart.content;

import com.beans.helper.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * A text part, sent as text/plain in the given charset.
 */
public class StringBody implements ContentBody {

    private final byte[] content;
    private final Charset charset;
    private MultipartEntity.CallBackInfo callBackInfo;

    public StringBody(final String text, final Charset charset) {
        this.charset = charset;
        // Encoding once here means getContentLength counts bytes, not characters: "é" in UTF-8 is
        // 2 bytes.
        this.content = text.getBytes(charset);
    }

    public void writeTo(final OutputStream out) throws IOException {
        out.write(this.content);
        if (callBackInfo != null) {
            // The whole text is written in one call, so pos jumps by its full length at once.
            callBackInfo.pos += this.content.length;
        }
        out.flush();
    }

    public String getFilename() {
        return null;
    }

    public void setCallBackInfo(final MultipartEntity.CallBackInfo info) {
        this.callBackInfo = info;
    }

    public String getMimeType() {
        return "text/plain";
    }

    public String getCharset() {
        // This name is what addPart puts after "charset=" in the part's Content-Type.
        return this.charset.name();
    }

    public String getTransferEncoding() {
        return "8bit";
    }

    public long getContentLength() {
        return this.content.length;
    }

}
