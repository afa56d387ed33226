package com.apple.jingle.locale;

/**
 * Parses BCP 47 language tags.
 */
public interface BCP47TagParser
{
    boolean isTagWellFormed(String tag);

    /**
     * Parses and validates a tag.
     */
    LanguageTag parse(String tag) throws BCP47TagParseException;

    /**
     * @param validate whether a tag that fails validation throws rather than coming back non-conformant
     */
    LanguageTag parse(String tag, boolean validate) throws BCP47TagParseException;
}
