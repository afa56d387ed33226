package com.apple.jingle.locale;

/**
 * The region subtag of a language tag.
 */
public interface RegionCode extends Code
{
}
