/*
 * Keeps the parts of a multipart/form-data body in two lists that stay in step by index, and
 * writes them in order to an OutputStream. addPart builds a part's header fields from what its
 * ContentBody reports and gives the body the entity's single CallBackInfo. writeTo resets that
 * counter, sums the bodies' lengths into it and lets each body advance pos as it writes. The
 * boundary is fixed at construction, so getContentType and every writeTo use the same one.
 */
package com.beans.helper.http.client.multipart;

import com.beans.helper.http.client.multipart.content.ContentBody;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * multipart/form-data body: each part is a header (kept in a MinimalFieldHeader) and a ContentBody.
 * STRICT writes every header in US-ASCII and adds Content-Transfer-Encoding;
 * BROWSER_COMPATIBLE writes Content-Disposition and Content-Type only, in the charset.
 */
public class MultipartEntity {

    /**
     * Progress of a write: the bodies add the bytes they have written to pos.
     */
    public static class CallBackInfo {
        /**
         * Counts the bodies' lengths only; boundaries and header lines are not included, so pos
         * ends equal to it when each body writes exactly its reported length.
         */
        public long totalLength = 0;
        public long pos = 0;
    }

    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private static final byte[] CR_LF = {'\r', '\n'};
    private static final byte[] TWO_DASHES = {'-', '-'};

    private final HttpMultipartMode mode;
    private final String boundary;
    private final Charset charset;
    private final List<MinimalFieldHeader> headers = new ArrayList<MinimalFieldHeader>();
    private final List<ContentBody> bodies = new ArrayList<ContentBody>();
    private final CallBackInfo callBackInfo = new CallBackInfo();

    public MultipartEntity(HttpMultipartMode mode) {
        this.mode = mode;
        this.charset = MIME.DEFAULT_CHARSET;
        this.boundary = generateBoundary();
    }

    private static String generateBoundary() {
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buffer.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        return buffer.toString();
    }

    public void addPart(final String name, final ContentBody body) {
        MinimalFieldHeader header = new MinimalFieldHeader();
        // For name "photo" and a FileBody of a.png this gives form-data; name="photo";
        // filename="a.png".
        StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append("\"");
        if (body.getFilename() != null) {
            disposition.append("; filename=\"").append(body.getFilename()).append("\"");
        }
        header.addField(new MinimalField("Content-Disposition", disposition.toString()));
        StringBuilder type = new StringBuilder(body.getMimeType());
        if (body.getCharset() != null) {
            type.append("; charset=").append(body.getCharset());
        }
        header.addField(new MinimalField("Content-Type", type.toString()));
        if (mode == HttpMultipartMode.STRICT) {
            header.addField(new MinimalField("Content-Transfer-Encoding", body.getTransferEncoding()));
        }
        // All bodies share one CallBackInfo, so pos counts bytes across the whole entity.
        body.setCallBackInfo(callBackInfo);
        headers.add(header);
        bodies.add(body);
    }

    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    public void writeTo(final OutputStream out) throws IOException {
        Charset headerCharset = mode == HttpMultipartMode.STRICT ? Charset.forName("US-ASCII") : charset;
        byte[] boundaryBytes = boundary.getBytes(headerCharset);
        // Reset on every call, so the counts stay right if the entity is written more than once.
        callBackInfo.pos = 0;
        callBackInfo.totalLength = 0;
        for (ContentBody body : bodies) {
            callBackInfo.totalLength += body.getContentLength();
        }
        for (int i = 0; i < bodies.size(); i++) {
            // Each part is --boundary CRLF, one line per header field, a blank line, the body,
            // then CRLF.
            out.write(TWO_DASHES);
            out.write(boundaryBytes);
            out.write(CR_LF);
            for (MinimalField field : headers.get(i)) {
                out.write(field.toString().getBytes(headerCharset));
                out.write(CR_LF);
            }
            out.write(CR_LF);
            bodies.get(i).writeTo(out);
            out.write(CR_LF);
        }
        // The closing delimiter, --boundary--, ends the body.
        out.write(TWO_DASHES);
        out.write(boundaryBytes);
        out.write(TWO_DASHES);
        out.write(CR_LF);
        out.flush();
    }

}
