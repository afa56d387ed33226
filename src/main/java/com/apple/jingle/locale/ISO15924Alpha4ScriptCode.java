package com.apple.jingle.locale;

/**
 * A script subtag: an ISO 15924 four-letter code.
 */
public class ISO15924Alpha4ScriptCode extends CodeValue implements ScriptCode
{
    private static final long serialVersionUID = 1L;

    public ISO15924Alpha4ScriptCode(final String value)
    {
        super(value);
    }
}
