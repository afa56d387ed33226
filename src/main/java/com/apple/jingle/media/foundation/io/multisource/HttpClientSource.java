package com.apple.jingle.media.foundation.io.multisource;

import com.apple.jingle.media.foundation.io.HttpClientUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.log4j.Logger;

public class HttpClientSource implements Source
{
    // Main Properties --

    /**A HTTP URL to read data from */
    protected URL sourceURL;


    // READ-ONLY Instance Variables --

    /**Whether this connection is available for content download */
    private boolean      isAvailable = false;

    /**Whether DataSource has been prepared; this ensures side-effects/exceptions on multiple calls to prepare() resolves to no-op */
    private boolean      isPrepared  = false;

    /**The Content-Length as received from the Web Server */
    protected long       length      = 0; // undetermined

    /**
     * Stays 0 until the first request. After that it holds the status of the most recent HEAD or
     * GET, not only the HEAD.
     */
    @Nonnegative protected int lastHttpStatusCode; // undetermined

    private String name = "unnamed";

    /**GET Method */
    protected GetMethod getMethod;

    /**HEAD Method */
    protected HeadMethod headMethod;

    /**The Response Headers from the HEAD request */
    protected List<Header> headHeaders;


    // Package Variables --

    /**Whether partial reads are allowed */
    protected boolean allowPartial = false;

    /**HTTP Client params */
    protected HttpClientParams httpClientParams;

    /** Custom headers to set when issuing HEAD/GET requests */
    protected Properties requestHeaders;


    // PROTECTED Instance Variables --
    // These are not for public use, but are available for sub-classes to use.

    /**Open HTTP Client */
    protected HttpClient httpClient;


    // Instance Methods --
    public HttpClientSource(URL sourceURL)
    {
        super();
        this.sourceURL = sourceURL;
        this.requestHeaders = new Properties();
    }

    public HttpClientSource(URL sourceURL, String name)
    {
        this(sourceURL);
        this.name = name;
    }

    public void setHttpClientParams(HttpClientParams httpClientParams)
    {
        this.httpClientParams = httpClientParams;
    }

    public void setHttpClientHeaders(Properties headers) {
        this.requestHeaders = headers;
    }

    /**
     * Issues a HEAD request to determine availability and length of the source. Subsequent calls are no-ops.
     */
    @Override
    public void prepare()
        throws IOException
    {
        // isPrepared is set only as the last step, so if an exception leaves this method early, a
        // later call sends the HEAD again.
        if ( isPrepared )
            return;

        // Reset State
        isAvailable = false;
        // Clears results from any earlier attempt so a failed HEAD cannot leave a stale length or
        // method behind.
        length  = 0;
        getMethod = null;
        headMethod = null;

        // Attempt to connect to the host, send the HTTP Status and Reponse Headers to Logger
        httpClient = new HttpClient();
        // Caller-supplied params replace the defaults entirely. Timeouts come from the utility
        // class only when no params were set.
        if (null != this.httpClientParams) {
            httpClient.setParams(this.httpClientParams);
        } else {
            HttpClientUtils.setDefaultTimeoutParameters(httpClient);
        }

        headMethod = new HeadMethod(sourceURL.toString());
        // Adds the header only if the caller has not supplied one, so caller values win. This
        // writes into the requestHeaders object itself, which may be the Properties passed to
        // setHttpClientHeaders.
        if ((System.getProperty("com.apple.jingle.applicationSignature")!=null) && !requestHeaders.containsKey(X_APPLE_JINGLE_REQUESTING_INSTANCE)) {
            requestHeaders.setProperty(X_APPLE_JINGLE_REQUESTING_INSTANCE,System.getProperty("com.apple.jingle.applicationSignature"));
        }
        String dataCenterName = System.getProperty("com.apple.itunes.asset.repository.core.config.AssetRepositoryConfig.dataCenter");
        if ( null != dataCenterName && !requestHeaders.containsKey(X_APPLE_JINGLE_DATA_CENTER)) {
            requestHeaders.setProperty(X_APPLE_JINGLE_DATA_CENTER,dataCenterName);
        }
        attachHeaders(headMethod);
        // Only a 200 marks the source available. Any other status leaves length at 0 and
        // headHeaders unchanged.
        lastHttpStatusCode = HttpClientUtils._executeMethod(httpClient, headMethod);
        List<Header> headResponseHeaders = getHeaders(headMethod);
        LOG.info(this+" HEAD " + headMethod.getStatusCode() + ": " + headResponseHeaders);
        if (lastHttpStatusCode == HttpStatus.SC_OK) {
            isAvailable = true;
            // If the response has no Content-Length this is -1, and isAvailable is then false for
            // every range with endOffset >= 0.
            length = headMethod.getResponseContentLength();
            headHeaders = headResponseHeaders;
        }
        if (headMethod != null) {
            // The connection is released straight away. headMethod itself is kept because its
            // response headers and URI are read later.
            headMethod.releaseConnection();
        }

        isPrepared = true;
    }

    /**
     * Adds one request header per property name, including names that come only from the
     * Properties defaults. addRequestHeader appends rather than replaces.
     */
    protected void attachHeaders(final HttpMethod method) {
        if (null != this.requestHeaders) {
            Enumeration<?> names = this.requestHeaders.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String)names.nextElement();
                method.addRequestHeader(name, this.requestHeaders.getProperty(name));
            }
        }
    }

    /**
     * Query the headers. Only valid after a call to prepare()
     * @return HEAD response headers
     */
    public List<Header> headers()
    {
        // headHeaders is null if the HEAD did not return 200, even after prepare().
        if ( ! isPrepared )
            throw new IllegalStateException();
        return this.headHeaders;
    }
    public HeadMethod getHeadMethod() {
        return headMethod;
    }

    /**
     * Returns true if this source can return the requested range.
     * @param startOffset the first byte in the range
     * @param endOffset the last byte in the range
     * @return true if the HEAD request succeeded and the range ends before the source length
     */
    @Override
    public boolean isAvailable(long startOffset, long endOffset)
        throws IOException
    {
        // endOffset is inclusive. With length 1000, endOffset 999 is available and 1000 is not.
        // startOffset is not checked.
        return isAvailable && endOffset < length;
    }

    /**
     * Retrieves the length of the source. The length is determined via a HTTP HEAD request. Only valid after a
     * call to prepare().
     * @return the length of the source, according to the HEAD request, or zero if it did not succeed.
     */
    @Override
    public long getLength()
    {
        if ( ! isPrepared )
            throw new IllegalStateException();
        return length;
    }

    /**
     * Opens a new stream and its connection, executes the stream and obtains an {@link InputStream} from the response
     *
     * @param start the first byte in the requested range. It is OK to return bytes after end.
     * @param end the last byte in the requested range
     * @return an {@link InputStream} that returns the response to the GET request.
     */
    @Override
    public InputStream getInputStreamWithRange(long start, long end)
        throws IOException
    {
        if ( ! isPrepared )
            throw new IllegalStateException();

        // Covers the whole source, so no Range header is sent. With length 1000, start 0 and end
        // 999 take this path. With length 0 any start <= 0 does.
        if (start <= 0 && end >= (length-1)) // skip range if the request covers the whole source
                {
            //Request the entire file.
            getMethod = new GetMethod(sourceURL.toString());
            attachHeaders(getMethod);
            HttpClientUtils._executeMethod(httpClient, getMethod);
            lastHttpStatusCode = getMethod.getStatusCode();
            LOG.info(this+" "+lastHttpStatusCode + " regular GET: " + getHeaders(getMethod));
            if (lastHttpStatusCode == HttpStatus.SC_OK) {
                return getMethod.getResponseBodyAsStream();
            }
            throw new IOException("Unable to retrieve via " + getMethod + "; " + String.format("Got HTTP Status [%d] for [%s]", lastHttpStatusCode, sourceURL));
        }

        LOG.debug(this+" range read: "+start+"-"+end);
        // Uses the HEAD response from prepare(). Only the exact value "none" skips the ranged
        // attempt; a missing header still tries a Range GET.
        Header acceptRangesHeader = headMethod.getResponseHeader(ACCEPT_RANGES_HEADER);
        if ( acceptRangesHeader == null || ! "none".equals(acceptRangesHeader.getValue()) ) {
            getMethod = new GetMethod(sourceURL.toString());
            attachHeaders(getMethod);
            // Both ends are inclusive: bytes=100-199 asks for 100 bytes. This replaces any
            // same-named header added by attachHeaders.
            getMethod.setRequestHeader("Range", "bytes=" + start + "-" + end);
            HttpClientUtils._executeMethod(httpClient, getMethod);
            lastHttpStatusCode = getMethod.getStatusCode();
            LOG.debug(this + " GET " +lastHttpStatusCode + ": " + getHeaders(getMethod));
            // A 206 alone is not enough; the Content-Range must start exactly at start, or the
            // caller would read from the wrong offset.
            if ( lastHttpStatusCode == HttpStatus.SC_PARTIAL_CONTENT && verifyRange(getMethod, start, end) ) {
                LOG.debug(this + " 206: range verified");
                return getMethod.getResponseBodyAsStream();
            }
            // The server did not return a 206 response, or the range returned isn't the one requested.
            // We must attempt to cleanly abort the range request
            try {
                // Frees the ranged request's connection before a second GET is issued on the same
                // client.
                getMethod.releaseConnection();
                getMethod.abort();
            }
            catch (Exception e) {
                LOG.info("Failed to abort Range GET", e);
            }
        }

        // If we got here, the web server is not honouring Range, so we'll skip to the
        // range ourselves on a newly created InputStream.
        LOG.info(this+" falling back to regular GET");
        // Fallback path: the whole body is requested and the leading bytes are thrown away on the
        // client side.
        getMethod = new GetMethod(sourceURL.toString());
        attachHeaders(getMethod);
        HttpClientUtils._executeMethod(httpClient, getMethod);
        lastHttpStatusCode = getMethod.getStatusCode();
        if ( lastHttpStatusCode == HttpStatus.SC_OK ) {
            LOG.info(this+" GET not ranged, skipping "+start+" bytes: " + getHeaders(getMethod));
            InputStream is = getMethod.getResponseBodyAsStream();
            // Skip some bytes:
            while ( start > 0 ) {
                long nextSkipInterval = is.skip(start);
                // skip may return 0 before the end; a read tells whether the body has ended
                if ( nextSkipInterval == 0 ) {
                    if ( is.read() < 0 )
                        break;
                    nextSkipInterval = 1;
                }
                start -= nextSkipInterval;
            }
            return is;
        }

        throw new IOException("Unable to retrieve via " + getMethod + "; " + String.format("Got HTTP Status [%d] for [%s]", lastHttpStatusCode, sourceURL));
    }

    private static List<Header> getHeaders(HttpMethod method) {
        // Returns a fixed-size list view over the header array.
        return Arrays.asList(method.getResponseHeaders());
    }

    /**
     * Verifies that the GET response range is valid.
     * @param getMethod the value of method
     * @param start the start of the requested range
     * @param end the end of the requested range
     * @return true if the response is valid
     * @throws IOException if there was an error in the response
     */
    private boolean verifyRange(final GetMethod getMethod, final long start, final long end)
        throws IOException
    {
        // With no Content-Range the range cannot be checked, so the caller falls back to a full
        // GET.
        if ( getMethod.getResponseHeader("Content-Range") == null )
            return false;

        final Matcher matcher = CONTENT_RANGE_PATTERN.matcher(getMethod.getResponseHeader("Content-Range").getValue());
        if ( matcher.matches() ) {
            final long streamStart = Long.parseLong(matcher.group(CONTENT_RANGE_PATTERN_START_MATCH_GROUP));
            final long streamEnd   = Long.parseLong(matcher.group(CONTENT_RANGE_PATTERN_END_MATCH_GROUP));

            if ( streamStart != start || streamEnd != end )
                LOG.warn("Server returned the range ["+streamStart+","+streamEnd+"] but we should have requested ["+start+","+ end+ "]");

            // The start must match exactly, but a longer tail is accepted. For a request of
            // 100-199, a reply of 100-499 passes and 50-199 fails.
            return streamStart == start && streamEnd >= end;
        }
        else
            return false;
    }

    //================================================================================================================
    // Implement methods --
    @Nonnull
    @Override
    public SeekableSourceDataInput openSeekableSourceDataInput()
        throws IOException
    {
        // prepare() is a no-op after the first call, so the status checked here may come from a
        // later GET rather than the HEAD.
        this.prepare();
        // Any status from 200 to 399 is accepted. 404 maps to FileNotFoundException, which is a
        // subclass of IOException.
        if ((lastHttpStatusCode < 200) || (lastHttpStatusCode >= 400)) {
            if (lastHttpStatusCode == HttpStatus.SC_NOT_FOUND) {
                throw new FileNotFoundException("Received " + lastHttpStatusCode + " while constructing SeekableSourceDataInput from url " + sourceURL);
            }
            throw new IOException("Received " + lastHttpStatusCode + " while constructing SeekableSourceDataInput from url " + sourceURL);
        }
        SeekableSourceInputStream stream = new SeekableSourceInputStream(sourceURL.toExternalForm(), this);
        return new SeekableSourceDataInput(stream);
    }

    /**
     * Cleanup the object and the resources held therein.
     */
    @Override
    public void release()
        throws IOException
    {
        // Only the last GET is released here; the HEAD connection was already released in
        // prepare().
        if (getMethod != null) {
            getMethod.releaseConnection();
        }
    }

    /**
     * Returns whether or not this data source will allow partial reads.
     * @return Whether or not this data source will allow partial reads.
     */
    @Override
    public boolean allowPartial() {
        return this.allowPartial;
    }

    /**
     * Sets whether or not this data source will allow partial reads.
     * @param allowPartial True if partial reads are to be permitted; false otherwise.
     */
    @Override
    public void setAllowPartial(boolean allowPartial) {
        this.allowPartial = allowPartial;
    }

    @Override
    public String toString()
    {
        String msg = getClass().getSimpleName()+": "+name+" "+ sourceURL;
        try
        {
            // Before prepare() headMethod is null; the catch below turns that into the plain form
            // of the string.
            URI finalURI = headMethod.getURI();
            if (!finalURI.toString().equals(sourceURL.toString()))
                msg += " --redirect--> "+finalURI;
        }
        catch (Exception e)
        {
            // squash
        }
        return msg;
    }


    // Instance Constants --
    /** A regular expression that is used to extract range information from the response headers. */
    protected static final Pattern CONTENT_RANGE_PATTERN  = Pattern.compile("bytes ([\\d]*)-([\\d]*)/([\\d]*|\\*)");

    /**
     * Group 3, the total length or "*", is matched but never read.
     */
    private static final int CONTENT_RANGE_PATTERN_START_MATCH_GROUP = 1;
    private static final int CONTENT_RANGE_PATTERN_END_MATCH_GROUP = 2;

    private static final String ACCEPT_RANGES_HEADER = "Accept-Ranges";

    public static final String X_APPLE_JINGLE_REQUESTING_INSTANCE = "X-Apple-Jingle-Requesting-Instance";
    public static final String X_APPLE_JINGLE_DATA_CENTER = "X-Apple-Jingle-Data-Center";

    protected final static Logger LOG = Logger.getLogger(HttpClientSource.class);
}
