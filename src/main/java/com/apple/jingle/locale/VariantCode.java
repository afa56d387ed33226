package com.apple.jingle.locale;

/**
 * A variant subtag of a language tag.
 */
public class VariantCode extends CodeValue
{
    private static final long serialVersionUID = 1L;

    public VariantCode(final String value)
    {
        super(value);
    }
}
