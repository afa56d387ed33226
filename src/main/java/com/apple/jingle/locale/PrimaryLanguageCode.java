package com.apple.jingle.locale;

/**
 * The primary language subtag of a language tag.
 */
public interface PrimaryLanguageCode extends Code
{
    /**
     * The registry's Scope values.
     */
    enum Scope
    {
        MACROLANGUAGE, COLLECTION, SPECIAL, PRIVATE_USE;

        /**
         * @param value a Scope value as the registry writes it, such as "private-use"
         * @return the matching scope
         */
        public static Scope fromValue(final String value)
        {
            return valueOf(value.toUpperCase().replace('-', '_'));
        }
    }

    String getSuppressScript();

    /**
     * @return the registered scope, or null for an individual language
     */
    Scope getScope();

    LanguageTag getMacrolanguage();
}
