package com.apple.jingle.locale.impl;

import com.apple.jingle.locale.BCP47TagParseException;

/**
 * Thrown by {@link RFC5646TagParser} for a tag that breaks RFC 5646 rules.
 */
public class RFC5646TagParseException extends BCP47TagParseException
{
    private static final long serialVersionUID = 1L;

    public RFC5646TagParseException(final String message)
    {
        super(message);
    }
}
