/*
 * Message body contract. It reports the body's length and whether it is chunked, repeatable or
 * streaming, and exposes its encoding and content type elements. The bytes are available either by
 * writing them to an output stream or by reading an input stream.
 */
package app.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface HttpEntity {
    long getContentLength();

    boolean isChunked();

    boolean isRepeatable();

    boolean isStreaming();

    HeaderElement getContentEncoding();

    HeaderElement getContentType();

    void writeTo(OutputStream outputStream) throws IOException;

    InputStream getContent();
}
