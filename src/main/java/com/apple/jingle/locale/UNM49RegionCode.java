package com.apple.jingle.locale;

/**
 * A region subtag: a UN M.49 three-digit code.
 */
public class UNM49RegionCode extends CodeValue implements RegionCode
{
    private static final long serialVersionUID = 1L;

    public UNM49RegionCode(final String value)
    {
        super(value);
    }
}
