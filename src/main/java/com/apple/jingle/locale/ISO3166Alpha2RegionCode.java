package com.apple.jingle.locale;

/**
 * A region subtag: an ISO 3166-1 two-letter code.
 */
public class ISO3166Alpha2RegionCode extends CodeValue implements RegionCode
{
    private static final long serialVersionUID = 1L;

    public ISO3166Alpha2RegionCode(final String value)
    {
        super(value);
    }
}
