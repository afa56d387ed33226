package com.apple.jingle.locale;

/**
 * The script subtag of a language tag.
 */
public interface ScriptCode extends Code
{
}
