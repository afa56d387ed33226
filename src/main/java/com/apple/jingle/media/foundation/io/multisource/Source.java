package com.apple.jingle.media.foundation.io.multisource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A source of bytes that can be read whole, by range, or through a seekable {@link java.io.DataInput}.
 */
public interface Source
{
    /** Determines availability and length; must be called before the other methods. */
    void prepare()
        throws IOException;

    /** Returns true if the bytes from startOffset to endOffset, both inclusive, can be read. */
    boolean isAvailable(long startOffset, long endOffset)
        throws IOException;

    /** Returns the length of the source in bytes. */
    long getLength();

    /** Opens a stream starting at byte start and reaching at least byte end. */
    InputStream getInputStreamWithRange(long start, long end)
        throws IOException;

    /** Opens a seekable {@link java.io.DataInput} over the source. */
    SeekableSourceDataInput openSeekableSourceDataInput()
        throws IOException;

    /** Releases the resources held by the source. */
    void release()
        throws IOException;

    /** Returns whether partial reads are allowed. */
    boolean allowPartial();

    /** Sets whether partial reads are allowed. */
    void setAllowPartial(boolean allowPartial);
}
