package com.apple.jingle.locale.impl;

import com.apple.jingle.locale.LanguageTag;

/**
 * A tag made of private use subtags only, such as "x-whatever". It has no display name.
 */
public class RFC5646PrivateUseTag implements LanguageTag
{
    private static final long serialVersionUID = 1L;

    private final String tag;

    public RFC5646PrivateUseTag(final String tag)
    {
        this.tag = tag;
    }

    @Override
    public String getTag()
    {
        return tag;
    }

    @Override
    public String getPreferredValue()
    {
        return tag;
    }

    @Override
    public String getDisplayName()
    {
        return null;
    }
}
