package com.apple.jingle.locale;

import com.apple.jingle.locale.impl.RFC5646TagParser;

/**
 * Creates language tags with the default parser.
 */
public final class BCP47TagSupport
{
    private BCP47TagSupport()
    {
    }

    /**
     * Parses and validates a tag against the IANA Language Subtag Registry.
     */
    public static LanguageTag createTag(final String tag) throws BCP47TagParseException
    {
        return new RFC5646TagParser().parse(tag);
    }
}
