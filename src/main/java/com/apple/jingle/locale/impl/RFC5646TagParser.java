package com.apple.jingle.locale.impl;

import com.apple.jingle.locale.BCP47TagParseException;
import com.apple.jingle.locale.BCP47TagParser;
import com.apple.jingle.locale.BCP47TagSupport;
import com.apple.jingle.locale.Code;
import com.apple.jingle.locale.CodeValue;
import com.apple.jingle.locale.ExtendedLanguageCode;
import com.apple.jingle.locale.ExtensionCode;
import com.apple.jingle.locale.ISO15924Alpha4ScriptCode;
import com.apple.jingle.locale.ISO3166Alpha2RegionCode;
import com.apple.jingle.locale.ISO639Alpha2PrimaryLanguageCode;
import com.apple.jingle.locale.ISO639Alpha3ExtendedLanguageCode;
import com.apple.jingle.locale.ISO639Alpha3PrimaryLanguageCode;
import com.apple.jingle.locale.LanguageTag;
import com.apple.jingle.locale.PrimaryLanguageCode;
import com.apple.jingle.locale.PrimaryLanguageCodeImpl;
import com.apple.jingle.locale.PrivateUseCode;
import com.apple.jingle.locale.RegionCode;
import com.apple.jingle.locale.ScriptCode;
import com.apple.jingle.locale.UNM49RegionCode;
import com.apple.jingle.locale.VariantCode;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.RegistryEntry;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.RegistryEntry.RegistryEntryValue;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.RegistryEntry.StringCollectionRegistryEntryValue;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.RegistryEntry.StringRegistryEntryValue;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.Type;
import com.apple.jingle.util.Pair;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Default RFC 5646 Specification based language tag parser.
 */
public class RFC5646TagParser implements BCP47TagParser
{
    /**
     * Every registry lookup in this class goes through this hook, so a subclass can substitute
     * another registry.
     */
    protected IANALanguageSubtagRegistry getTagRegistry()
    {
        return IANALanguageSubtagRegistry.getInstance();
    }

    /**
     * This checks syntax only. parse can still return a tag for a registered grandfathered string
     * for which this method returns false.
     */
    @Override
    public boolean isTagWellFormed(final String tag)
    {
        return getRegex(tag)
            .matches();
    }

    /**
     * Obtain an instance of {@link RFC5646Regex}, which is used to obtain the components of the tag.
     * 
     * @param tag The tag being parsed
     * @return {@link RFC5646Regex}
     */
    private RFC5646Regex getRegex(final String tag)
    {
        return new RFC5646Regex(tag);
    }

    @Override
    public LanguageTag parse(final String tag) throws BCP47TagParseException
    {
        return parse(tag, true);
    }

    @Override
    public LanguageTag parse(final String tag, final boolean validate) throws BCP47TagParseException
    {
        final RFC5646Regex regex = new RFC5646Regex(tag);
        final boolean tagWellFormed = regex.matches();
        //grandfathered tags are looked up before well-formedness is enforced
        final RegistryEntry grandfathered = getTagRegistry().getEntryForTypeAndValue(Type.grandfathered, tag);
        if (grandfathered != null)
        {
            return createGrandfatheredTag(tag, grandfathered, tagWellFormed);
        }
        // A string that is neither grandfathered nor well-formed is rejected even when validation
        // is turned off.
        if (!tagWellFormed)
        {
            throw new RFC5646TagParseException("[" + tag + "] is not well-formed w.r.t. RFC5646 Language tag rules");
        }
        //completely private use
        if (regex.getExclusivelyPrivateUseSubtag() != null)
        {
            return createExclusivelyPrivateUseTag(regex.getExclusivelyPrivateUseSubtag());
        }
        //construct primary language with attached extended language code set
        final PrimaryLanguageCode primaryLanguageCode = createPrimaryLanguageCode(regex.getPrimaryLanguageSubtag());
        final ExtendedLanguageCode[] extendedLanguageCodes = createExtendedLanguageCode(regex.getExtendedLanguageSubtags());
        //script code
        final ScriptCode scriptCode = createScriptCode(regex.getScriptSubtag());
        //region code
        final RegionCode regionCode = createRegionCode(regex.getRegionSubtag());
        //variant codes
        final VariantCode[] variantCodes = createVariantCodes(regex.getVariantSubtags());
        //Extended codes
        final ExtensionCode extensionCode = createExtensionCode(regex.getExtensionsSubtags());
        //private use code
        final PrivateUseCode privateUseCode = createPrivateUseCode(regex.getPrivateUseSubtags());
        // The raw input is looked up as a redundant entry. This affects only which tag class is
        // built, not validation.
        final boolean redundant = getTagRegistry().getEntryForTypeAndValue(Type.redundant, tag) != null;
        // Syntax and creation errors above already threw regardless of this flag. It only chooses
        // between throwing on registry validation failures and returning a non-conformant tag.
        if (validate)
        {
            return validateAndCreateRFC5646Tag(tag, primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode,
                redundant);
        }
        else
        {
            return attemptToValidateAndCreateRFC5646Tag(tag, primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode,
                redundant);
        }
    }

    private LanguageTag createExclusivelyPrivateUseTag(final String tag)
    {
        return new RFC5646PrivateUseTag(tag);
    }

    /**
     * A wrapper over component validation that creates a non-conformant {@link LanguageTag} if any of the components fails validation.
     * 
     * @param tag The language tag in string form
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param extendedLanguageCodes The {@link ExtendedLanguageCode}s of the language tag
     * @param scriptCode The {@link ScriptCode} of the language tag
     * @param regionCode The {@link RegionCode} of the language tag
     * @param variantCodes The {@link VariantCode}s of the language tag
     * @param extensionCode The {@link ExtensionCode} of the language tag
     * @param privateUseCode The {@link PrivateUseCode} of the language tag
     * @param redundant Whether the language tag is redundant or no
     * @return {@link LanguageTag}
     */
    private LanguageTag attemptToValidateAndCreateRFC5646Tag(final String tag,
                                                             final PrimaryLanguageCode primaryLanguageCode,
                                                             final ExtendedLanguageCode[] extendedLanguageCodes,
                                                             final ScriptCode scriptCode,
                                                             final RegionCode regionCode,
                                                             final VariantCode[] variantCodes,
                                                             final ExtensionCode extensionCode,
                                                             final PrivateUseCode privateUseCode,
                                                             final boolean redundant)
    {
        try
        {
            return validateAndCreateRFC5646Tag(tag, primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode, redundant);
        }
        catch (final BCP47TagParseException bcpe)
        {
            // Validation failures become a non-conformant tag rather than an error. Validation
            // runs before any enrichment, so codes rejected there are still bare. If
            // setMacroLanguage throws during enrichment, the primary code already has its
            // preferred value, suppress script and scope set, but the extlang, script, region and
            // variant codes have not been enriched.
            return new RFC5646NonConformantTag(tag, primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode);
        } 
    }

    /**
     * Creates an instance of {@link RFC5646GrandfatheredTag}
     * 
     * @param tag The tag in the string form.
     * @param grandfathered The {@link RegistryEntry} for the grandfathered tag.
     * @param tagWellFormed Whether the tag is well-formed
     * @return An instance of {@link RFC5646GrandfatheredTag}
     */
    private LanguageTag createGrandfatheredTag(final String tag, final RegistryEntry grandfathered, final boolean tagWellFormed)
    {
        // Both attributes are read as single string values. Either may be missing from the entry,
        // and then null is passed to the tag.
        final StringRegistryEntryValue preferredValue = (StringRegistryEntryValue) grandfathered.getPreferredValue();
        final String preferredValueString = preferredValue != null ? preferredValue.getValue() : null;
        final StringRegistryEntryValue description = (StringRegistryEntryValue) grandfathered.getDescription();
        final String displayName = description != null ? description.getValue() : null;
        return new RFC5646GrandfatheredTag(tag, preferredValueString, displayName, tagWellFormed);
    }

    /**
     * Populates the subtag codes with other relevant attributes by querying the IANA Registry
     * 
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param extendedLanguageCodes The {@link ExtendedLanguageCode}s of the language tag
     * @param scriptCode The {@link ScriptCode} of the language tag
     * @param regionCode The {@link RegionCode} of the language tag
     * @param variantCodes The {@link VariantCode}s of the language tag
     */
    private void enrich(final PrimaryLanguageCode primaryLanguageCode,
                        final ExtendedLanguageCode[] extendedLanguageCodes,
                        final ScriptCode scriptCode,
                        final RegionCode regionCode,
                        final VariantCode[] variantCodes)
        throws RFC5646TagParseException
    {
        // Order matters. enrich(primaryLanguageCode) sets the primary's preferred value from its
        // own registry entry. The extlang pass after it may then overwrite that value. Swapping
        // the two calls would let the primary's own entry win.
        enrich(primaryLanguageCode);
        enrich(primaryLanguageCode, extendedLanguageCodes);
        enrich(scriptCode);
        enrich(regionCode);
        enrich(variantCodes);
    }

    /**
     * Populates the primary language code with other relevant attributes by querying the IANA Registry
     * 
     * @param code The {@link PrimaryLanguageCode} of the language tag
     */
    private void enrich(final PrimaryLanguageCode code) throws RFC5646TagParseException
    {
        // Each of these steps looks up the same language entry on its own. A code without an entry
        // gets no attributes and no error here; validate has already rejected that case when
        // called through validateAndCreateRFC5646Tag.
        enrich(Type.language, code);
        enrichSuppressScript(code);
        setScope(code);
        setMacroLanguage(code);
    }

    /**
     * Sets the macro language attribute of the given {@link PrimaryLanguageCode}.
     * 
     * @param code The {@link PrimaryLanguageCode} of the language tag
     * @throws RFC5646TagParseException If a tag cannot be created from the macro language subtag
     */
    private void setMacroLanguage(final PrimaryLanguageCode code) throws RFC5646TagParseException
    {
        final RegistryEntry entry = getTagRegistry().getEntryForTypeAndValue(Type.language, code.getValue());
        if (entry != null)
        {
            final StringRegistryEntryValue macrolanguage = (StringRegistryEntryValue) entry.getMacroLanguage();
            if (macrolanguage != null)
            {
                // The macrolanguage is parsed as a whole tag, which re-enters parsing and the
                // registry. Any parse failure there surfaces as an RFC5646TagParseException
                // carrying the macrolanguage value. The cast assumes the primary code is a
                // PrimaryLanguageCodeImpl.
                try
                {
                    ((PrimaryLanguageCodeImpl) code).setMacrolanguage(BCP47TagSupport.createTag(macrolanguage.getValue()));
                }
                catch (final BCP47TagParseException bcpe)
                {
                    throw new RFC5646TagParseException("Unable to find macrolanguage [" + macrolanguage.getValue() + "] in the registry");
                }
            }
        }
    }

    /**
     * Sets the scope attribute of the given {@link PrimaryLanguageCode}.
     * 
     * @param code The {@link PrimaryLanguageCode} of the language tag
     */
    private void setScope(final PrimaryLanguageCode code)
    {
        final RegistryEntry entry = getTagRegistry().getEntryForTypeAndValue(Type.language, code.getValue());
        if (entry != null)
        {
            // The scope is set only when the entry defines one. Otherwise the code keeps its
            // default scope.
            final StringRegistryEntryValue scope = (StringRegistryEntryValue) entry.getScope();
            if (scope != null)
            {
                ((PrimaryLanguageCodeImpl) code).setScope(PrimaryLanguageCode.Scope.fromValue(scope.getValue()));
            }
        }
    }

    /**
     * Sets the suppressed script attribute of the given {@link PrimaryLanguageCode}.
     * 
     * @param code The {@link PrimaryLanguageCode} of the language tag
     */
    private void enrichSuppressScript(final PrimaryLanguageCode code)
    {
        final RegistryEntry entry = getTagRegistry().getEntryForTypeAndValue(Type.language, code.getValue());
        if (entry != null)
        {
            final StringRegistryEntryValue suppressScript = (StringRegistryEntryValue) entry.getSuppressScript();
            if (suppressScript != null)
            {
                ((PrimaryLanguageCodeImpl) code).setSuppressScript(suppressScript.getValue());
            }
        }
    }

    /**
     * Populates the extended language codes with other relevant attributes by querying the IANA Registry
     * 
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param codes The {@link ExtendedLanguageCode}s of the language tag
     */
    private void enrich(final PrimaryLanguageCode primaryLanguageCode, final ExtendedLanguageCode[] codes)
    {
        if (codes != null)
        {
            for (final ExtendedLanguageCode code : codes)
            {
                enrich(Type.extlang, code);
                //an extlang whose preferred value is a registered language becomes the primary language's preferred value
                final String extlangPreferredValue = code.getPreferredValue();
                // This looks up whether the extlang's preferred value is itself a registered
                // language. Only then is it moved onto the primary language code.
                final RegistryEntry entry = getTagRegistry().getEntryForTypeAndValue(Type.language, extlangPreferredValue);
                if (entry != null)
                {
                    ((CodeValue)primaryLanguageCode).setPreferredValue(extlangPreferredValue);
                    ((CodeValue)code).reset();
                }
            }
        }
    }

    /**
     * Populates the script code with other relevant attributes by querying the IANA Registry
     * 
     * @param code The {@link ScriptCode} of the language tag
     */
    private void enrich(final ScriptCode code)
    {
        enrich(Type.script, code);
    }

    /**
     * Populates the region code with other relevant attributes by querying the IANA Registry
     * 
     * @param code The {@link RegionCode} of the language tag
     */
    private void enrich(final RegionCode code)
    {
        enrich(Type.region, code);
    }

    /**
     * Populates the variant codes with other relevant attributes by querying the IANA Registry
     * 
     * @param codes The {@link VariantCode}s of the language tag
     */
    private void enrich(final VariantCode[] codes)
    {
        if (codes != null)
        {
            for (final VariantCode code : codes)
            {
                enrich(Type.variant, code);
            }
        }
    }

    /**
     * Aux method to populate the given code with other relevant attributes by querying the IANA Registry
     * 
     * @param type The {@link Type} of the registry object to be queried
     * @param code The language subtag
     */
    private void enrich(final Type type, final Code code)
    {
        // Script, region and other optional codes may be null and are skipped. A code with no
        // registry entry is left unchanged.
        if (code != null)
        {
            final RegistryEntry entry = getTagRegistry().getEntryForTypeAndValue(type, code.getValue());
            if (entry != null)
            {
                final StringRegistryEntryValue preferredValue = (StringRegistryEntryValue) entry.getPreferredValue();
                if (preferredValue != null)
                {
                    ((CodeValue)code).setPreferredValue(preferredValue.getValue());
                }
                // The description may hold one string or several. They are flattened for display,
                // so ["A", "B"] becomes "A, B".
                final RegistryEntryValue<?> description = entry.getDescription();
                if (description != null)
                {
                    ((CodeValue)code).setDescription(handleCollection(description.getValue()));
                }
            }
        }
    }

    /**
     * Prioritize string value (over a collection of string values) for displaying the description.
     * 
     * @param value A string or a collection of strings
     * @return The string itself, the collection joined with ", ", or an empty string otherwise
     */
    private String handleCollection(final Object value)
    {
        // Any other value type yields an empty string rather than null, so the description is
        // still set.
        if (value instanceof String)
        {
            return (String) value;
        }
        else if (value instanceof Collection<?>)
        {
            return StringUtils.join((Collection<?>) value, ", ");
        }
        return "";
    }

    /**
     * A something of a validator cum {@link LanguageTag} intializer.
     * 
     * Has 3 aspects <br/>
     * <li>validates whether the subtag has a valid code defined in the IANA registry
     * <li>resolves deprecated codes<br/>
     * <li>adds new attributes that apply to a particular code
     * 
     * @param tag The language tag in string form
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param extendedLanguageCodes The {@link ExtendedLanguageCode}s of the language tag
     * @param scriptCode The {@link ScriptCode} of the language tag
     * @param regionCode The {@link RegionCode} of the language tag
     * @param variantCodes The {@link VariantCode}s of the language tag
     * @param extensionCode The {@link ExtensionCode} of the language tag
     * @param privateUseCode The {@link PrivateUseCode} of the language tag
     * @param redundant Whether the language tag is redundant or not
     * @return {@link LanguageTag} based on the redundant flag
     * @throws RFC5646TagParseException Thrown if any of the subtags fail validation
     */
    private LanguageTag validateAndCreateRFC5646Tag(final String tag,
                                                    final PrimaryLanguageCode primaryLanguageCode,
                                                    final ExtendedLanguageCode[] extendedLanguageCodes,
                                                    final ScriptCode scriptCode,
                                                    final RegionCode regionCode,
                                                    final VariantCode[] variantCodes,
                                                    final ExtensionCode extensionCode,
                                                    final PrivateUseCode privateUseCode,
                                                    final boolean redundant)
        throws BCP47TagParseException
    {
        //validate
        validate(primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode);
        //enrich
        enrich(primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes);
        //return
        if (redundant)
        {
            // The redundant flag changes only the class of the result. Validation and enrichment
            // are identical for both.
            return new RFC5646RedundantTag(tag, primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode);
        }
        return new RFC5646Tag(tag, primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes, extensionCode, privateUseCode);
    }

    /**
     * Validates the passed language tag w.r.t. the RFC 5646 tag rules.
     * 
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param extendedLanguageCodes The {@link ExtendedLanguageCode}s of the language tag
     * @param scriptCode The {@link ScriptCode} of the language tag
     * @param regionCode The {@link RegionCode} of the language tag
     * @param variantCodes The {@link VariantCode}s of the language tag
     * @param extensionCode The {@link ExtensionCode} of the language tag
     * @param privateUseCode The {@link PrivateUseCode} of the language tag
     * @throws RFC5646TagParseException Thrown if any of the subtags fail validation
     */
    private void validate(final PrimaryLanguageCode primaryLanguageCode,
                          final ExtendedLanguageCode[] extendedLanguageCodes,
                          final ScriptCode scriptCode,
                          final RegionCode regionCode,
                          final VariantCode[] variantCodes,
                          final ExtensionCode extensionCode,
                          final PrivateUseCode privateUseCode)
        throws RFC5646TagParseException
    {
        //valid primary language code
        validate(primaryLanguageCode);
        //valid extended language code
        validate(primaryLanguageCode, extendedLanguageCodes);
        //valid script code
        validate(scriptCode);
        //valid region code
        validate(regionCode);
        //valid variant codes
        validate(primaryLanguageCode, extendedLanguageCodes, scriptCode, regionCode, variantCodes);
    }

    /**
     * Validates the Variant subtags w.r.t. RFC 5646 tag rules.
     * 
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param extendedLanguageCodes The {@link ExtendedLanguageCode}s of the language tag
     * @param scriptCode The {@link ScriptCode} of the language tag
     * @param regionCode The {@link RegionCode} of the language tag
     * @param codes The {@link VariantCode}s of the language tag
     * @throws RFC5646TagParseException Thrown if any of the variant subtags fail validation
     */
    private void validate(final PrimaryLanguageCode primaryLanguageCode,
                          final ExtendedLanguageCode[] extendedLanguageCodes,
                          final ScriptCode scriptCode,
                          final RegionCode regionCode,
                          final VariantCode[] codes)
        throws RFC5646TagParseException
    {
        if (codes != null && codes.length > 0)
        {
            final Set<String> values = new HashSet<>();
            final StringBuilder prefix = new StringBuilder(createPrefix(primaryLanguageCode, extendedLanguageCodes, scriptCode));
            if (regionCode != null)
            {
                prefix.append("-").append(regionCode.getValue());
            }
            for (final Code code : codes)
            {
                final String value = code.getValue();
                //first have a registry entry of type variant and if yes, validate prefix
                validate(value, Type.variant);
                // The prefix is the tag up to this variant: language, extlangs, script, region and
                // the earlier variants, for example "sl-IT-rozaj" for "biske".
                validateForPrefixes(Type.variant, prefix.toString(), value);
                prefix.append("-").append(value);
                values.add(value);
            }
            // Duplicates are detected only after every variant has passed the registry and prefix
            // checks, so a failing lookup is reported first. Two equal variants give a set of size
            // 1 against an array length of 2. The message lists only the distinct values.
            if (values.size() < codes.length)
            {
                throw new RFC5646TagParseException("Duplicate variant codes [" + values.toString() + "]");
            }
        }
    }

    /**
     * Utility method to build a prefix string from the Primary language code, Extended Language subtags and script code.
     * 
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param extendedLanguageCodes The {@link ExtendedLanguageCode}s of the language tag
     * @param scriptCode The {@link ScriptCode} of the language tag
     * @return String representing the prefix
     */
    private String createPrefix(final PrimaryLanguageCode primaryLanguageCode, final ExtendedLanguageCode[] extendedLanguageCodes, final ScriptCode scriptCode)
    {
        // For example, "zh" with extlangs ["yue"] and script "Hant" gives "zh-yue-Hant". Without
        // extlangs or script the result is just the language value.
        final StringBuilder s = new StringBuilder();
        s.append(primaryLanguageCode.getValue());
        if (extendedLanguageCodes != null)
        {
            for (final Code code : extendedLanguageCodes)
            {
                s.append("-");
                s.append(code.getValue());
            }
        }
        if (scriptCode != null)
        {
            s.append("-");
            s.append(scriptCode.getValue());
        }
        return s.toString();
    }

    /**
     * Validates the passed <b>availablePrefix</b> w.r.t. the subtag (value). If the registry entry for the subtag has prefixes and none of them
     * matches <b>availablePrefix</b>, then a {@link RFC5646TagParseException} is thrown.
     * 
     * @param type Specifies the type of registry entry. Interested in the prefix attribute only.
     * @param availablePrefix The prefix present in the language tag
     * @param value The language subtag
     * @throws RFC5646TagParseException Thrown if the available prefix doesn't match the prefixes of the language subtag
     */
    private void validateForPrefixes(final Type type, final String availablePrefix, final String value)
        throws RFC5646TagParseException
    {
        // Safe to dereference without a null check only because validate(value, type) runs first
        // for the same type and value and throws when there is no entry. Calling this before that
        // check would risk a NullPointerException.
        final RegistryEntryValue<?> prefixEntries = getTagRegistry().getEntryForTypeAndValue(type, value).getPrefixes();
        // An entry without prefixes accepts any preceding subtags. A single prefix is stored as a
        // plain string value and several as a collection, so both shapes are handled.
        if (prefixEntries instanceof StringCollectionRegistryEntryValue)
        {
            final Collection<String> prefixes = ((StringCollectionRegistryEntryValue) prefixEntries).getValue();
            // A registered prefix matches when its subtags appear in the available prefix in the
            // same order. The match is case-sensitive. It relies on the normalised casing from the
            // create methods: lowercase language, extlang and variant, the script as capital plus
            // lowercase, and the region in capitals.
            if (prefixes.stream().noneMatch(prefix -> isPrefixOf(prefix, availablePrefix)))
            {
                throw new RFC5646TagParseException(type.name() + " code [" + value + "] requires prefixes [" + prefixes + "], instead got [" + availablePrefix + "]");
            }
        }
        else if (prefixEntries instanceof StringRegistryEntryValue)
        {
            final String prefix = ((StringRegistryEntryValue) prefixEntries).getValue();
            if (!isPrefixOf(prefix, availablePrefix))
            {
                throw new RFC5646TagParseException(type.name() + " code [" + value + "] requires prefix [" + prefix + "], instead got [" + availablePrefix + "]");
            }
        }
    }

    /**
     * Tells whether the subtags of a registered prefix appear, in the same order, among the subtags
     * of the available prefix; other subtags may stand between them ("sl-rozaj" in "sl-IT-rozaj").
     */
    private static boolean isPrefixOf(final String prefix, final String availablePrefix)
    {
        final String[] availableSubtags = availablePrefix.split("-");
        int i = 0;
        for (final String subtag : prefix.split("-"))
        {
            while (i < availableSubtags.length && !availableSubtags[i].equals(subtag))
            {
                i++;
            }
            if (i++ == availableSubtags.length)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Validates the region code w.r.t. RFC 5646 tag rules.
     * 
     * @param code The {@link RegionCode}
     * @throws RFC5646TagParseException Thrown if the region code fails validation
     */
    private void validate(final RegionCode code) throws RFC5646TagParseException
    {
        if (code != null)
        {
            validate(code.getValue(), Type.region);
        }
    }

    /**
     * Validates the script code w.r.t. RFC 5646 tag rules.
     * 
     * @param code The {@link ScriptCode}
     * @throws RFC5646TagParseException Thrown if the script code fails validation
     */
    private void validate(final ScriptCode code) throws RFC5646TagParseException
    {
        if (code != null)
        {
            validate(code.getValue(), Type.script);
        }
    }

    /**
     * Validates the passed extended language subtags w.r.t. RFC 5646 tag rules.
     * 
     * @param primaryLanguageCode The {@link PrimaryLanguageCode} of the language tag
     * @param codes The {@link ExtendedLanguageCode}s of the language tag
     * @throws RFC5646TagParseException Thrown if any of the extended language subtags fail validation
     */
    private void validate(final PrimaryLanguageCode primaryLanguageCode, final ExtendedLanguageCode[] codes)
        throws RFC5646TagParseException
    {
        if (codes != null && codes.length > 0)
        {
            for (final Code code : codes)
            {
                final String value = code.getValue();
                validate(value, Type.extlang);
                //should have prefixes for this particular value (extlang)
                validateForPrefixes(Type.extlang, primaryLanguageCode.getValue(), value);
            }
        }
    }

    /**
     * Validates the primary language code w.r.t. RFC 5646 tag rules.
     * 
     * @param code The {@link PrimaryLanguageCode}
     * @throws RFC5646TagParseException Thrown if the primary language subtag fails validation
     */
    private void validate(final PrimaryLanguageCode code) throws RFC5646TagParseException
    {
        if (code != null)
        {
            validate(code.getValue(), Type.language);
        }
    }

    /**
     * Aux method to validate the language subtags w.r.t. RFC 5646 tag rules.
     * 
     * @param value The language subtag
     * @param registryEntryType The {@link Type} of the registry entry to look up
     * @throws RFC5646TagParseException Thrown if the language subtag fails validation
     */
    private void validate(final String value, final Type registryEntryType)
        throws RFC5646TagParseException
    {
        // Absence from the registry is the only failure condition. Deprecation and other entry
        // attributes are not checked here.
        final RegistryEntry entry = getTagRegistry().getEntryForTypeAndValue(registryEntryType, value);
        if (entry == null)
        {
            throw new RFC5646TagParseException("No registry entry for " + registryEntryType + " [" + value + "]");
        }
    }

    private PrivateUseCode createPrivateUseCode(final String privateUseSubtags)
    {
        if (privateUseSubtags != null)
        {
            return new PrivateUseCode(privateUseSubtags);
        }
        return null;
    }

    /**
     * The pair is passed through unchanged as the first and second arguments. Null means the tag
     * has no extensions.
     */
    private ExtensionCode createExtensionCode(final Pair<String, String> extensionsSubtags)
    {
        if (extensionsSubtags != null)
        {
            return new ExtensionCode(extensionsSubtags.getFirst(), extensionsSubtags.getSecond());
        }
        return null;
    }

    /**
     * Variants are lowercased to match registry casing. A blank or null entry fails the whole
     * parse instead of being skipped.
     */
    private VariantCode[] createVariantCodes(final String variantSubtags[]) throws RFC5646TagParseException
    {
        if (variantSubtags != null && variantSubtags.length > 0)
        {
            final VariantCode[] variantCodes = new VariantCode[variantSubtags.length];
            for (int i = 0; i < variantSubtags.length; i++)
            {
                final String variantSubtag = variantSubtags[i];
                if (StringUtils.isNotBlank(variantSubtag))
                {
                    variantCodes[i] = new VariantCode(variantSubtag.toLowerCase());
                }
                else
                {
                    throw new RFC5646TagParseException("Blank variant subtag [" + variantSubtag + "]");
                }
            }
            return variantCodes;
        }
        return null;
    }

    private RegionCode createRegionCode(final String regionSubtag) throws RFC5646TagParseException
    {
        if (regionSubtag != null)
        {
            // Two letters are uppercased, so "us" becomes "US". Three digits are kept as is.
            // Anything else throws, even when validation is turned off.
            if (regionSubtag.length() == 2 && StringUtils.isAlpha(regionSubtag))
            {
                //assume ISO3166 alpha 2 code iff there are 2 alpha chars
                return new ISO3166Alpha2RegionCode(regionSubtag.toUpperCase());
            }
            else if (regionSubtag.length() == 3 && StringUtils.isNumeric(regionSubtag))
            {
                //assume UNM49 if there are 3 numbers
                return new UNM49RegionCode(regionSubtag);
            }
            else
            {
                throw new RFC5646TagParseException("Non-standard region subtag [" + regionSubtag + "]");
            }
        }
        return null;
    }

    /**
     * Aux method to get the script code from the <b>scriptSubtag</b> part of the language tag.
     * 
     * @param scriptSubtag The script subtag of the language tag
     * @return instance of {@link ISO15924Alpha4ScriptCode}
     * @throws RFC5646TagParseException Thrown if the script subtag doesn't refer to ISO15924Alpha4 script code
     */
    private ScriptCode createScriptCode(final String scriptSubtag) throws RFC5646TagParseException
    {
        if (scriptSubtag != null)
        {
            // Only the length is checked here, and registry validation comes later. For example,
            // "LATN" and "latn" both become "Latn".
            if (scriptSubtag.length() == 4)
            {
                //assume ISO 15924 Alpha4
                return new ISO15924Alpha4ScriptCode(StringUtils.capitalize(scriptSubtag.toLowerCase()));
            }
            else
            {
                throw new RFC5646TagParseException("Non-standard script subtag [" + scriptSubtag + "]");
            }
        }
        return null;
    }

    /**
     * Aux method to get a set of extended language codes from the <b>extendedLanguageSubtags</b> part of the language tag.
     * 
     * @param extendedLanguageSubtags The set of subtags belonging to extended languages
     * @return An array of instances of {@link ISO639Alpha3ExtendedLanguageCode} - guaranteed to be of positive size or <code>null</code>.
     * @throws RFC5646TagParseException Thrown if an extended language subtag isn't three characters long
     */
    private ExtendedLanguageCode[] createExtendedLanguageCode(final String[] extendedLanguageSubtags) throws RFC5646TagParseException
    {
        // Returns null rather than an empty array when there are no extlangs. Callers test for
        // null before iterating.
        if (extendedLanguageSubtags != null && extendedLanguageSubtags.length > 0)
        {
            final ISO639Alpha3ExtendedLanguageCode[] extendedLanguageCodes = new ISO639Alpha3ExtendedLanguageCode[extendedLanguageSubtags.length];
            for (int i = 0; i < extendedLanguageSubtags.length; i++)
            {
                final String extlangSubtag = extendedLanguageSubtags[i];
                // A null entry or any length other than 3 throws. Values are lowercased, so "YUE"
                // becomes "yue".
                if (extlangSubtag != null && extlangSubtag.length() == 3)
                {
                    //assume ISO 639 Alpha-3
                    extendedLanguageCodes[i] = new ISO639Alpha3ExtendedLanguageCode(extlangSubtag.toLowerCase());
                }
                else
                {
                    throw new RFC5646TagParseException("Non-standard extended language subtag [" + extlangSubtag + "]");
                }
            }
            return extendedLanguageCodes;
        }
        return null;
    }

    /**
     * Aux method to get the primary language code from the the <b>primaryLanguageSubtag</b> part of the language tag.
     * 
     * @param primaryLanguageSubtag The primary language sub tag part of the language tag.
     * @return An instance of {@link ISO639Alpha2PrimaryLanguageCode} or {@link ISO639Alpha3PrimaryLanguageCode}
     * @throws RFC5646TagParseException Thrown if the primary language subtag is neither two nor three characters long
     */
    private PrimaryLanguageCode createPrimaryLanguageCode(final String primaryLanguageSubtag) throws RFC5646TagParseException
    {
        // There is no null check, so the regex must always supply a primary subtag once
        // private-use-only tags are handled. Only lengths 2 and 3 are accepted. Any other length,
        // including the 5 to 8 letter form the RFC grammar permits, throws.
        if (primaryLanguageSubtag.length() == 2)
        {
            //assume ISO 639 Alpha-2
            return new ISO639Alpha2PrimaryLanguageCode(primaryLanguageSubtag.toLowerCase());
        }
        else if (primaryLanguageSubtag.length() == 3)
        {
            //assume ISO 639 Alpha-3
            return new ISO639Alpha3PrimaryLanguageCode(primaryLanguageSubtag.toLowerCase());
        }
        else
        {
            throw new RFC5646TagParseException("Non-standard primary language subtag [" + primaryLanguageSubtag + "]");
        }
    }
}
