package com.apple.jingle.locale;

/**
 * A primary language subtag: an ISO 639-1 two-letter code.
 */
public class ISO639Alpha2PrimaryLanguageCode extends PrimaryLanguageCodeImpl
{
    private static final long serialVersionUID = 1L;

    public ISO639Alpha2PrimaryLanguageCode(final String value)
    {
        super(value);
    }
}
