/*
 * Tests HttpClientSource end to end against an in-process HttpServer bound to the loopback address
 * on a port the system picks. startServer fills DATA and starts the server before any test runs.
 * The single handler, serve, picks a status and body from the request path and Range header. It
 * also stores the request headers in a shared static field, so tests can check what the client
 * sent. url builds addresses from the port the server actually bound, so it works only after
 * startServer. Each test builds its own source, calls prepare or opens a stream, and compares the
 * result with slices of DATA.
 */
package com.apple.jingle.media.foundation.io.multisource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.httpclient.params.HttpClientParams;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs HttpClientSource against a real HTTP server started on 127.0.0.1.
 */
public class HttpClientSourceTest
{
    /**
     * Every successful response body is cut from this buffer, so expected values in the tests are
     * slices of it.
     */
    private static final byte[] DATA = new byte[256];

    private static HttpServer server;

    /**
     * Volatile because serve runs on a server thread while tests read it on the JUnit thread; it
     * keeps only the latest request, so a test must read it right after the call it checks.
     */
    private static volatile Headers lastRequestHeaders;

    @BeforeClass
    public static void startServer()
        throws IOException
    {
        // Because 37 is odd, i * 37 + 11 taken modulo 256 gives each of the 256 positions a
        // different byte, so a wrong offset shows up as a mismatch; index 1, for example, holds
        // 48.
        for (int i = 0; i < DATA.length; i++)
            DATA[i] = (byte) (i * 37 + 11);
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A context at the root sends every path to serve.
        server.createContext("/", HttpClientSourceTest::serve);
        server.start();
    }

    @AfterClass
    public static void stopServer()
    {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /**
     * Serves DATA; every HEAD gives its length. /missing answers 404, /error 500, /moved redirects to
     * /data, /norange ignores Range and /offrange answers a Range with a Content-Range starting at 0.
     */
    private static void serve(HttpExchange exchange)
        throws IOException
    {
        lastRequestHeaders = exchange.getRequestHeaders();
        String path = exchange.getRequestURI().getPath();
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        int start = 0;
        int end = DATA.length - 1;
        if (path.equals("/missing")) {
            status = 404;
        } else if (path.equals("/error")) {
            status = 500;
        } else if (path.equals("/moved")) {
            status = 302;
            exchange.getResponseHeaders().set("Location", url("/data").toString());
        } else if (range != null && !path.equals("/norange")) {
            // Takes the bounds from a header such as "bytes=10-19", giving the strings "10" and
            // "19"; both bounds must be present.
            String[] bounds = range.substring("bytes=".length()).split("-");
            // For /offrange the reply claims to start at 0 whatever was asked, so a request for
            // 10-19 gets bytes 0 to 19 and a Content-Range of "bytes 0-19/256".
            start = path.equals("/offrange") ? 0 : Integer.parseInt(bounds[0]);
            end = Integer.parseInt(bounds[1]);
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + DATA.length);
        }
        // The range end is inclusive, hence end + 1; error and redirect statuses get an empty
        // body.
        byte[] body = status < 300 ? Arrays.copyOfRange(DATA, start, end + 1) : new byte[0];
        if (exchange.getRequestMethod().equals("HEAD")) {
            // HEAD always reports the full 256 bytes, whatever the path or status; a length of -1
            // tells HttpServer that no body follows.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(DATA.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            // HttpServer reads a length of 0 as a chunked body of unknown size, so an empty body
            // must be sent as -1.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static URL url(String path)
        throws MalformedURLException
    {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    public void prepareTakesLengthAndHeadersFromHead()
        throws IOException
    {
        HttpClientSource source = new HttpClientSource(url("/data"));
        // Until prepare runs, the length and headers are unknown and both getters throw
        // IllegalStateException.
        assertThrows(IllegalStateException.class, source::getLength);
        assertThrows(IllegalStateException.class, source::headers);
        source.prepare();
        assertEquals(DATA.length, source.getLength());
        assertTrue(source.headers().stream().anyMatch(h -> h.getName().equalsIgnoreCase("Content-Length") && h.getValue().equals("256")));
        // The end of isAvailable is inclusive: 0 to 255 covers all 256 bytes, while 0 to 256 goes
        // one past the end.
        assertTrue(source.isAvailable(0, DATA.length - 1));
        assertFalse(source.isAvailable(0, DATA.length));
        // With no params set, the client gets a positive socket timeout; compare the zero timeout
        // in the next test.
        assertTrue(source.httpClient.getHttpConnectionManager().getParams().getSoTimeout() > 0);

        HttpClientSource failing = new HttpClientSource(url("/error"));
        // A 500 on the HEAD does not make prepare throw; the length stays 0, and not even byte 0
        // is available.
        failing.prepare();
        assertEquals(0, failing.getLength());
        assertFalse(failing.isAvailable(0, 0));
    }

    @Test
    public void requestHeadersAndParamsComeFromSettersAndSystemProperties()
        throws IOException
    {
        HttpClientSource source = new HttpClientSource(url("/data"));
        Properties headers = new Properties();
        headers.setProperty("X-Test", "value");
        source.setHttpClientHeaders(headers);
        HttpClientParams params = new HttpClientParams();
        source.setHttpClientParams(params);
        // These properties are set only around prepare and cleared in finally, so they cannot leak
        // into other tests.
        System.setProperty("com.apple.jingle.applicationSignature", "signature");
        System.setProperty("com.apple.itunes.asset.repository.core.config.AssetRepositoryConfig.dataCenter", "center");
        try {
            source.prepare();
        } finally {
            System.clearProperty("com.apple.jingle.applicationSignature");
            System.clearProperty("com.apple.itunes.asset.repository.core.config.AssetRepositoryConfig.dataCenter");
        }
        assertEquals("value", lastRequestHeaders.getFirst("X-Test"));
        // Both values come from the system properties above and travel as request headers on the
        // HEAD that prepare sends.
        assertEquals("signature", lastRequestHeaders.getFirst(HttpClientSource.X_APPLE_JINGLE_REQUESTING_INSTANCE));
        assertEquals("center", lastRequestHeaders.getFirst(HttpClientSource.X_APPLE_JINGLE_DATA_CENTER));
        assertSame(params, source.httpClient.getParams());
        // With caller-supplied params the socket timeout is 0, unlike the default.
        assertEquals(0, source.httpClient.getHttpConnectionManager().getParams().getSoTimeout());
    }

    @Test
    public void getInputStreamWithRangeReadsWholeSourceOrRange()
        throws IOException
    {
        HttpClientSource source = new HttpClientSource(url("/data"));
        source.prepare();
        // Asking for 0 to 255 returns the whole buffer.
        assertArrayEquals(DATA, source.getInputStreamWithRange(0, DATA.length - 1).readAllBytes());
        // The 206 body holds the range only; a fallback GET would return the rest of the source.
        assertArrayEquals(Arrays.copyOfRange(DATA, 10, 20), source.getInputStreamWithRange(10, 19).readAllBytes());
    }

    /**
     * The timeout stops the test if a fallback read hangs instead of ending.
     */
    @Test(timeout = 10000)
    public void rangeFallsBackToSkippingAPlainGet()
        throws IOException
    {
        for (String path : new String[] {"/norange", "/offrange"}) {
            HttpClientSource source = new HttpClientSource(url(path));
            source.prepare();
            // If the server ignores Range, or answers with a range that starts elsewhere, the
            // source skips ahead in a plain GET; the stream then runs from 10 to the end, 246
            // bytes, not just 10 to 19.
            assertArrayEquals(path, Arrays.copyOfRange(DATA, 10, DATA.length), source.getInputStreamWithRange(10, 19).readAllBytes());
            // A start past the end of the body leaves nothing to read.
            assertEquals(path, 0, source.getInputStreamWithRange(300, 310).readAllBytes().length);
        }
    }

    @Test
    public void errorStatusThrowsIOException()
        throws IOException
    {
        // A 404 becomes FileNotFoundException, while a 500 gives a plain IOException that is not
        // that subtype.
        assertThrows(FileNotFoundException.class, () -> new HttpClientSource(url("/missing")).openSeekableSourceDataInput());
        HttpClientSource source = new HttpClientSource(url("/error"));
        assertFalse(assertThrows(IOException.class, source::openSeekableSourceDataInput) instanceof FileNotFoundException);
        // A range request against the failing path also throws IOException.
        assertThrows(IOException.class, () -> source.getInputStreamWithRange(0, -1));
    }

    @Test
    public void seekableSourceDataInputReadsTypedValuesAfterSeeking()
        throws IOException
    {
        ByteBuffer expected = ByteBuffer.wrap(DATA);
        // Reads are big-endian, matching the default order of a wrapped ByteBuffer.
        try (SeekableSourceDataInput in = new HttpClientSource(url("/data")).openSeekableSourceDataInput()) {
            assertEquals(expected.getInt(0), in.readInt());
            in.seek(100);
            // readLong at 100 uses 8 bytes, so the next readShort starts at 108; the later seek
            // back to 2 shows the input can move backwards.
            assertEquals(expected.getLong(100), in.readLong());
            assertEquals(expected.getShort(108), in.readShort());
            in.seek(2);
            assertEquals(expected.getDouble(2), in.readDouble(), 0);
        }
    }

    @Test
    public void releaseClosesTheStreamAndToStringNamesTheRedirect()
        throws IOException
    {
        // The second argument is a name that toString prints before the URL.
        HttpClientSource source = new HttpClientSource(url("/moved"), "moved");
        source.setAllowPartial(true);
        assertTrue(source.allowPartial());
        source.prepare();
        // After prepare follows the 302, toString shows the requested URL and then the redirect
        // target.
        assertEquals("HttpClientSource: moved " + url("/moved") + " --redirect--> " + url("/data"), source.toString());
        InputStream in = source.getInputStreamWithRange(0, DATA.length - 1);
        // release closes a stream already handed out, so a later read fails.
        source.release();
        assertThrows(IOException.class, in::read);
    }
}
