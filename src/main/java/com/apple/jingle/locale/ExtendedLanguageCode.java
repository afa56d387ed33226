package com.apple.jingle.locale;

/**
 * The extended language (extlang) subtag of a language tag.
 */
public interface ExtendedLanguageCode extends Code
{
}
