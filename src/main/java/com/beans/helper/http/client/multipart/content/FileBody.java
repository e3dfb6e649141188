/*
 * Streams a file's bytes into a multipart body in 4096-byte reads. When a CallBackInfo was set
 * through setCallBackInfo, it adds each read's size to that shared counter.
 */
package com.beans.helper.http.client.multipart.content;

import com.beans.helper.http.client.multipart.MultipartEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file part, sent as application/octet-stream with the file's own name.
 */
public class FileBody implements ContentBody {

    private final File file;
    /**
     * Stays null for a body never added to a MultipartEntity; writeTo then skips progress
     * counting.
     */
    private MultipartEntity.CallBackInfo callBackInfo;

    public FileBody(final File file) {
        this.file = file;
    }

    public void writeTo(final OutputStream out) throws IOException {
        InputStream in = new FileInputStream(this.file);
        try {
            byte[] tmp = new byte[4096];
            int l;
            while ((l = in.read(tmp)) != -1) {
                out.write(tmp, 0, l);
                if (callBackInfo != null) {
                    callBackInfo.pos += l;
                }
            }
            out.flush();
        } finally {
            in.close();
        }
    }

    public String getFilename() {
        // Only the last path element, with no folders, goes into the filename parameter.
        return this.file.getName();
    }

    public void setCallBackInfo(final MultipartEntity.CallBackInfo info) {
        this.callBackInfo = info;
    }

    public String getMimeType() {
        return "application/octet-stream";
    }

    public String getCharset() {
        return null;
    }

    public String getTransferEncoding() {
        return "binary";
    }

    public long getContentLength() {
        // File.length gives 0 for a file that doesn't exist, so totalLength then leaves it out
        // while writeTo fails on opening it.
        return this.file.length();
    }

}
