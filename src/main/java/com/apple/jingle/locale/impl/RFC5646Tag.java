/*
 * Language tag built from parsed subtag codes. The superclass holds the codes and builds the
 * preferred value and display name from them, while this class keeps only the spelling it was
 * given.
 */
package com.apple.jingle.locale.impl;

import com.apple.jingle.locale.ExtendedLanguageCode;
import com.apple.jingle.locale.ExtensionCode;
import com.apple.jingle.locale.LanguageTag;
import com.apple.jingle.locale.PrimaryLanguageCode;
import com.apple.jingle.locale.PrivateUseCode;
import com.apple.jingle.locale.RegionCode;
import com.apple.jingle.locale.ScriptCode;
import com.apple.jingle.locale.VariantCode;

/**
 * A language tag made of RFC 5646 subtags. {@link #createValue()} gives its normalised value.
 */
public class RFC5646Tag extends BCP47TagComponents implements LanguageTag
{
    private static final long serialVersionUID = 1L;

    /**
     * Case is not normalised here; createValue does that, turning "EN-latn-us" into "en-Latn-US".
     */
    private final String tag;

    public RFC5646Tag(final String tag,
                      final PrimaryLanguageCode primaryLanguageCode,
                      final ExtendedLanguageCode[] extendedLanguageCodes,
                      final ScriptCode scriptCode,
                      final RegionCode regionCode,
                      final VariantCode[] variantCodes,
                      final ExtensionCode extensionCode,
                      final PrivateUseCode privateUseCode)
    {
        super(primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode);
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
        // From the tests: "zh-yue" gives "yue" because the extlang is reset into the language, and
        // "iw-IL" gives "he-IL" from the registry's preferred value.
        return createPreferedValue();
    }

    @Override
    public String getDisplayName()
    {
        // From the tests: "EN-latn-us" gives "English (Latin, United States)", the language
        // description followed by the script and region descriptions in parentheses.
        return createDisplayName();
    }
}
