package com.apple.jingle.locale;

import java.io.Serializable;

/**
 * A parsed language tag.
 */
public interface LanguageTag extends Serializable
{
    /**
     * @return the tag as written
     */
    String getTag();

    String getPreferredValue();

    String getDisplayName();
}
