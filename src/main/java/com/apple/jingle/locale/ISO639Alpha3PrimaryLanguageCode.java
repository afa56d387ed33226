package com.apple.jingle.locale;

/**
 * A primary language subtag: an ISO 639 three-letter code.
 */
public class ISO639Alpha3PrimaryLanguageCode extends PrimaryLanguageCodeImpl
{
    private static final long serialVersionUID = 1L;

    public ISO639Alpha3PrimaryLanguageCode(final String value)
    {
        super(value);
    }
}
