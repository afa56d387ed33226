/*
 * Tag type for a tag the registry lists as redundant, such as "zh-Hant". It is split into subtags
 * like any RFC5646Tag and adds no behaviour, so only its class records the listing.
 */
package com.apple.jingle.locale.impl;

import com.apple.jingle.locale.ExtendedLanguageCode;
import com.apple.jingle.locale.ExtensionCode;
import com.apple.jingle.locale.PrimaryLanguageCode;
import com.apple.jingle.locale.PrivateUseCode;
import com.apple.jingle.locale.RegionCode;
import com.apple.jingle.locale.ScriptCode;
import com.apple.jingle.locale.VariantCode;

/**
 * A tag that the registry lists as redundant.
 */
public class RFC5646RedundantTag extends RFC5646Tag
{
    private static final long serialVersionUID = 1L;

    /**
     * Arguments go to RFC5646Tag unchanged; there is no parameter for a preferred value of the
     * whole tag.
     */
    public RFC5646RedundantTag(final String tag,
              final PrimaryLanguageCode primaryLanguageCode,
              final ExtendedLanguageCode[] extendedLanguageCodes,
              final ScriptCode scriptCode,
              final RegionCode regionCode,
              final VariantCode[] variantCodes,
              final ExtensionCode extensionCode,
              final PrivateUseCode privateUseCode)
    {
        super(tag, primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode);
    }
}
