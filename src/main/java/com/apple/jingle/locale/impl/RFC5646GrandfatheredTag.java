package com.apple.jingle.locale.impl;

import com.apple.jingle.locale.LanguageTag;

/**
 * A tag that the registry lists as grandfathered, such as "i-klingon".
 */
public class RFC5646GrandfatheredTag implements LanguageTag
{
    private static final long serialVersionUID = 1L;

    private final String tag;
    private final String preferredValue;
    private final String displayName;
    private final boolean tagWellFormed;

    public RFC5646GrandfatheredTag(final String tag, final String preferredValue, final String displayName, final boolean tagWellFormed)
    {
        this.tag = tag;
        this.preferredValue = preferredValue;
        this.displayName = displayName;
        this.tagWellFormed = tagWellFormed;
    }

    @Override
    public String getTag()
    {
        return tag;
    }

    /**
     * @return the registry's preferred value, or the tag itself where it gives none
     */
    @Override
    public String getPreferredValue()
    {
        return preferredValue != null ? preferredValue : tag;
    }

    @Override
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @return whether the tag follows the RFC 5646 grammar, as "art-lojban" does and "i-default" does not
     */
    public boolean isTagWellFormed()
    {
        return tagWellFormed;
    }
}
