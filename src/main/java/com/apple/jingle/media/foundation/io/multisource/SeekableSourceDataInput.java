package com.apple.jingle.media.foundation.io.multisource;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads a {@link Source} as {@link java.io.DataInput} and can seek. {@link DataInputStream} keeps no
 * buffer of its own, so seeking the underlying stream moves the next read.
 */
public class SeekableSourceDataInput extends DataInputStream
{
    private final SeekableSourceInputStream stream;

    public SeekableSourceDataInput(SeekableSourceInputStream stream)
    {
        super(stream);
        this.stream = stream;
    }

    /**
     * Moves to the given offset in the source.
     * @param position the offset of the next byte to read
     */
    public void seek(long position)
        throws IOException
    {
        stream.seek(position);
    }
}
