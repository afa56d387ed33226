package com.apple.jingle.media.foundation.io;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * Helpers for configuring an {@link HttpClient} and executing its methods.
 */
public class HttpClientUtils
{
    /** Milliseconds allowed for establishing a connection */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 30000;

    /** Milliseconds a read on an open connection may block */
    private static final int DEFAULT_SO_TIMEOUT = 60000;

    /**
     * Sets the default connection and socket timeouts on the client's connection manager.
     * @param client the client to configure
     */
    public static void setDefaultTimeoutParameters(HttpClient client)
    {
        HttpConnectionManagerParams params = client.getHttpConnectionManager().getParams();
        params.setConnectionTimeout(DEFAULT_CONNECTION_TIMEOUT);
        params.setSoTimeout(DEFAULT_SO_TIMEOUT);
    }

    /**
     * Executes the method on the client.
     * @param client the client to execute with
     * @param method the method to execute
     * @return the HTTP status code of the response
     * @throws IOException if the request fails
     */
    public static int _executeMethod(HttpClient client, HttpMethod method)
        throws IOException
    {
        return client.executeMethod(method);
    }
}
