package com.apple.jingle.media.foundation.io.multisource;

import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} over a {@link Source} that keeps its position and can seek. Bytes come from
 * a stream of the source from the position to its end, opened when first needed.
 */
public class SeekableSourceInputStream extends InputStream
{
    private final String name;

    private final Source source;

    /** The offset in the source of the next byte read */
    private long position;

    /** The stream from position to the end of the source, or null until the next read opens it */
    private InputStream rangeStream;

    public SeekableSourceInputStream(String name, Source source)
    {
        this.name = name;
        this.source = source;
    }

    /**
     * Moves to the given offset in the source, closing the open stream.
     * @param position the offset of the next byte to read
     */
    public void seek(long position)
        throws IOException
    {
        closeRangeStream();
        this.position = position;
    }

    @Override
    public int read()
        throws IOException
    {
        int b = rangeStream().read();
        if (b >= 0)
            position++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len)
        throws IOException
    {
        int n = rangeStream().read(b, off, len);
        if (n > 0)
            position += n;
        return n;
    }

    /**
     * Closes the open stream and releases the source.
     */
    @Override
    public void close()
        throws IOException
    {
        closeRangeStream();
        source.release();
    }

    @Override
    public String toString()
    {
        return name;
    }

    private InputStream rangeStream()
        throws IOException
    {
        if (rangeStream == null)
            rangeStream = source.getInputStreamWithRange(position, source.getLength() - 1);
        return rangeStream;
    }

    private void closeRangeStream()
        throws IOException
    {
        if (rangeStream != null) {
            rangeStream.close();
            rangeStream = null;
        }
    }
}
