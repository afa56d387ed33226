package com.apple.jingle.locale;

/**
 * The private-use part of a language tag, "x-" included.
 */
public class PrivateUseCode extends CodeValue
{
    private static final long serialVersionUID = 1L;

    public PrivateUseCode(final String value)
    {
        super(value);
    }
}
