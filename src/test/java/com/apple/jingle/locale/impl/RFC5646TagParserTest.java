/*
 * JUnit tests for language tag handling: the grammar split, registry lookups, enrichment of parsed
 * tags, rejection of bad tags and the concrete tag class the parser picks. Most tests go through
 * the parse helper, which casts to RFC5646Tag. That cast would fail for grandfathered or
 * private-use tags, so those tests call the parser directly. The expected strings depend on the
 * registry file read from the class path.
 */
package com.apple.jingle.locale.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.apple.jingle.locale.BCP47TagParseException;
import com.apple.jingle.locale.BCP47TagSupport;
import com.apple.jingle.locale.LanguageTag;
import com.apple.jingle.locale.PrimaryLanguageCode;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.RegistryEntry;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.RegistryEntry.StringCollectionRegistryEntryValue;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.RegistryEntry.StringRegistryEntryValue;
import com.apple.jingle.locale.impl.IANALanguageSubtagRegistry.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class RFC5646TagParserTest
{
    /**
     * JUnit creates a new test instance per test method, so each test gets its own parser.
     */
    private final RFC5646TagParser parser = new RFC5646TagParser();

    private RFC5646Tag parse(final String tag) throws BCP47TagParseException
    {
        return (RFC5646Tag) parser.parse(tag);
    }

    @Test
    public void checksWellFormedness()
    {
        for (final String tag : new String[] { "en-Latn-US", "x-foo", "EN-x-A", "zh-min-nan", "de-1901-a-bb-u-co-phonebk-x-1" })
        {
            assertTrue(tag, parser.isTagWellFormed(tag));
        }
        // Failures: an empty subtag, a grandfathered tag outside the grammar, and a trailing
        // hyphen. Also an extlang after a four-letter language, which the lookbehind blocks,
        // private use with no subtag, and an extension singleton with no subtag before x.
        for (final String tag : new String[] { "en--US", "i-default", "en-", "abcd-xyz", "en-x", "en-a-x-b" })
        {
            assertFalse(tag, parser.isTagWellFormed(tag));
        }
    }

    @Test
    public void splitsEverySubtag()
    {
        // One tag filling every group: two extlangs, two variants, two extensions and a two-subtag
        // private use.
        final RFC5646Regex regex = new RFC5646Regex("zh-yue-abc-Hant-CN-1901-1996-a-bb-u-co-phonebk-x-1-2");
        assertTrue(regex.matches());
        assertEquals("zh", regex.getPrimaryLanguageSubtag());
        assertArrayEquals(new String[] { "yue", "abc" }, regex.getExtendedLanguageSubtags());
        assertEquals("Hant", regex.getScriptSubtag());
        assertEquals("CN", regex.getRegionSubtag());
        assertArrayEquals(new String[] { "1901", "1996" }, regex.getVariantSubtags());
        assertEquals("a", regex.getExtensionsSubtags().getFirst());
        // Only the first singleton is split off; the later extension stays inside the second
        // value, here "u-co-phonebk" within "bb-u-co-phonebk".
        assertEquals("bb-u-co-phonebk", regex.getExtensionsSubtags().getSecond());
        assertEquals("x-1-2", regex.getPrivateUseSubtags());
        assertNull(regex.getExclusivelyPrivateUseSubtag());

        final RFC5646Regex bare = new RFC5646Regex("en");
        // Absent optional parts come back null, not as empty arrays; split maps the variants
        // group's empty match to null too.
        assertNull(bare.getExtendedLanguageSubtags());
        assertNull(bare.getVariantSubtags());
        assertNull(bare.getExtensionsSubtags());
        assertNull(bare.getPrivateUseSubtags());
    }

    @Test
    public void readsRegistryValueShapes()
    {
        final IANALanguageSubtagRegistry registry = IANALanguageSubtagRegistry.getInstance();
        final RegistryEntry ia = registry.getEntryForTypeAndValue(Type.language, "ia");
        assertEquals("Interlingua (International Auxiliary Language Association)", ((StringRegistryEntryValue) ia.getDescription()).getValue());
        // A field present once yields a single string, and an absent field yields null.
        assertNull(ia.getPreferredValue());
        final RegistryEntry yue = registry.getEntryForTypeAndValue(Type.extlang, "yue");
        // Description appears twice for yue, so it comes back as a collection in registry order.
        assertEquals(Arrays.asList("Yue Chinese", "Cantonese"), ((StringCollectionRegistryEntryValue) yue.getDescription()).getValue());
        assertEquals("zh", ((StringRegistryEntryValue) yue.getPrefixes()).getValue());
        // Grandfathered records have no Subtag field, so they are keyed by their Tag.
        assertEquals("tlh", registry.getEntryForTypeAndValue(Type.grandfathered, "i-klingon").getPreferredValue().getValue());
        assertTrue(registry.getEntryForTypeAndValue(Type.variant, "1994").getPrefixes() instanceof StringCollectionRegistryEntryValue);
        // Lookups are case-sensitive against the registry's spelling, so "EN" finds nothing.
        assertNull(registry.getEntryForTypeAndValue(Type.language, "EN"));
    }

    @Test
    public void parsesAndEnrichesTags() throws BCP47TagParseException
    {
        final RFC5646Tag english = (RFC5646Tag) BCP47TagSupport.createTag("EN-latn-us");
        assertEquals("en-Latn-US", english.createValue());
        // createValue keeps every subtag, while the preferred value also drops the script, giving
        // "en-US".
        assertEquals("en-US", english.getPreferredValue());
        assertEquals("English (Latin, United States)", english.getDisplayName());
        assertEquals("he-IL", parse("iw-IL").getPreferredValue());
        assertEquals("Modern Greek (1453-)", parse("el").getDisplayName());
        final LanguageTag macrolanguage = parse("cmn").getPrimaryLanguageCode().getMacrolanguage();
        assertEquals("zh", macrolanguage.getTag());
        assertEquals(PrimaryLanguageCode.Scope.MACROLANGUAGE, parse("zh").getPrimaryLanguageCode().getScope());
        // Extensions and private use pass through the preferred value unchanged.
        assertEquals("de-DE-u-co-phonebk-x-a", parse("de-DE-u-co-phonebk-x-a").getPreferredValue());
    }

    @Test
    public void resetsExtlangMovedOntoLanguage() throws BCP47TagParseException
    {
        final RFC5646Tag yue = parse("zh-yue");
        assertEquals("yue", yue.getPreferredValue());
        // The extlang replaces the language in the preferred value, yet createValue still gives
        // both subtags as written.
        assertEquals("zh-yue", yue.createValue());
        assertEquals("Chinese", yue.getDisplayName());
        assertEquals("Chinese (Hong Kong)", parse("zh-yue-HK").getDisplayName());
        assertEquals("Malay (macrolanguage)", parse("ms").getDisplayName());
        // A variant's description follows the region inside the parentheses.
        assertEquals("German (Germany, Traditional German orthography)", parse("de-DE-1901").getDisplayName());
    }

    @Test
    public void matchesVariantPrefixesAgainstTheTagBeforeTheVariant() throws BCP47TagParseException
    {
        // The registered prefixes are "sl-rozaj", "de", "en-CA" and "ja-Latn-hepburn".
        for (final String tag : new String[] { "sl-IT-rozaj-biske", "de-Latn-1901", "en-CA-newfound", "ja-Latn-hepburn-heploc" })
        {
            // Each tag passes because a registered prefix matches the subtags before the variant,
            // even with a region or another variant in between, as in "sl-IT-rozaj-biske".
            assertEquals(tag, parse(tag).createValue());
        }
    }

    @Test
    public void rejectsBadTags()
    {
        // In order: a trailing hyphen, an unregistered language, an unregistered region, and an
        // extlang whose prefix is not en. Then a variant with no matching prefix, a repeated
        // variant, and variants in an order that does not meet biske's prefix.
        for (final String tag : new String[] { "en-", "ac", "en-AB", "en-yue", "en-1901", "de-1901-1901", "sl-biske-rozaj" })
        {
            try
            {
                parser.parse(tag);
                fail(tag);
            }
            catch (final BCP47TagParseException e)
            {
                // Every rejection, whether from the grammar or the registry, must be the RFC 5646
                // subclass and not just the base exception.
                assertTrue(tag, e instanceof RFC5646TagParseException);
            }
        }
    }

    @Test
    public void parsesWithoutValidation() throws BCP47TagParseException
    {
        // With validation off, a registry failure yields a non-conformant tag instead of an
        // exception, but a grammar failure still throws.
        assertTrue(parser.parse("en-AB", false) instanceof RFC5646NonConformantTag);
        try
        {
            parser.parse("en-", false);
            fail();
        }
        catch (final RFC5646TagParseException expected)
        {
        }
    }

    @Test
    public void parsesGrandfatheredTags() throws BCP47TagParseException
    {
        final RFC5646GrandfatheredTag klingon = (RFC5646GrandfatheredTag) parser.parse("i-klingon");
        assertEquals("tlh", klingon.getPreferredValue());
        assertEquals("Klingon", klingon.getDisplayName());
        // Both tags are grandfathered, but only art-lojban matches the grammar; the flag records
        // which case applies.
        assertFalse(((RFC5646GrandfatheredTag) parser.parse("i-default")).isTagWellFormed());
        assertTrue(((RFC5646GrandfatheredTag) parser.parse("art-lojban")).isTagWellFormed());
    }

    @Test
    public void parsesPrivateUseAndRedundantTags() throws BCP47TagParseException
    {
        assertTrue(parser.parse("x-whatever") instanceof RFC5646PrivateUseTag);
        // zh-Hant is listed as redundant, so it gets that subclass rather than a plain RFC5646Tag.
        assertTrue(parser.parse("zh-Hant") instanceof RFC5646RedundantTag);
    }

    @Test
    public void survivesSerialization() throws Exception
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            // The primary language code holds its macrolanguage as a tag, so that tag is written
            // along with this one.
            out.writeObject(parse("cmn-Hans-CN"));
        }
        final RFC5646Tag copy = (RFC5646Tag) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // After the round trip, the derived strings and the macrolanguage must match those of the
        // original.
        assertEquals("cmn-Hans-CN", copy.getPreferredValue());
        assertEquals("Mandarin Chinese (Han (Simplified variant), China)", copy.getDisplayName());
        assertEquals("zh", copy.getPrimaryLanguageCode().getMacrolanguage().getTag());
    }
}
