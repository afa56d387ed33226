package com.apple.jingle.locale;

import java.io.Serializable;

/**
 * One subtag of a language tag, as written and in its preferred form.
 */
public interface Code extends Serializable
{
    String getValue();

    /**
     * @return the registry's preferred value, or the value itself until one is set
     */
    String getPreferredValue();

    String getDescription();

    /**
     * @return whether the subtag was folded into another one and is left out of the preferred form
     */
    boolean isReset();
}
