package com.apple.jingle.locale;

/**
 * Thrown for a language tag that cannot be parsed or fails validation.
 */
public class BCP47TagParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    public BCP47TagParseException(final String message)
    {
        super(message);
    }
}
