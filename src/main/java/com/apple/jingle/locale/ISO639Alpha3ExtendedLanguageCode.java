package com.apple.jingle.locale;

/**
 * An extended language subtag: an ISO 639 three-letter code.
 */
public class ISO639Alpha3ExtendedLanguageCode extends CodeValue implements ExtendedLanguageCode
{
    private static final long serialVersionUID = 1L;

    public ISO639Alpha3ExtendedLanguageCode(final String value)
    {
        super(value);
    }
}
