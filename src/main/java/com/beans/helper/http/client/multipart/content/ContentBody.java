/*
 * Adds to the content description what a multipart part needs: writing its bytes to a stream,
 * giving a filename and taking MultipartEntity callback info.
 */
package com.beans.helper.http.client.multipart.content;

import com.beans.helper.http.client.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {
	
    public void writeTo(final OutputStream out) throws IOException;
    
    public String getFilename();
    
    public void setCallBackInfo(final MultipartEntity.CallBackInfo info);
 
	
}
