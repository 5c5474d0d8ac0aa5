/*
 * Bundles an HTTP status code and response body stream with the client that produced them, so a
 * single close() releases both; each setter returns this so values can be chained.
 */
package com.valsanor.container.utils.dto;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.impl.client.CloseableHttpClient;

public class ResponseHttp implements Closeable {
    private int statusCode;

    private InputStream content;

    /**
     * Kept only so close() can shut it down; nothing reads it back.
     */
    private CloseableHttpClient httpClient;

    public int getStatusCode() {
        return statusCode;
    }

    public ResponseHttp setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public InputStream getContent() {
        return content;
    }

    public ResponseHttp setContent(InputStream content) {
        this.content = content;
        return this;
    }

    public ResponseHttp setHttpClient(CloseableHttpClient httpClient) {
        this.httpClient = httpClient;
        return this;
    }

    /**
     * Closes the stream before the client, each in its own try block, so a failure on the first
     * still lets the second close; neither failure reaches the caller.
     */
    @Override
    public void close() throws IOException {
        if (content != null) {
            try {
                content.close();
            } catch (Exception e) {

            }
        }
        if (httpClient != null) {
            try {
                httpClient.close();
            } catch (Exception e) {

            }
        }
    }
}
