package com.apple.jingle.locale.impl;

import com.apple.jingle.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a tag by the RFC 5646 "langtag" and "privateuse" productions, case-insensitive.
 * Grandfathered tags are not part of it.
 */
public class RFC5646Regex
{
    private static final String ALPHANUM = "[a-z0-9]";

    private static final Pattern PATTERN = Pattern.compile(
        "(?:(?<language>[a-z]{2,8})"
            // extlangs follow a language of two or three letters only
            + "(?<extlangs>(?<![a-z]{4})(?:-[a-z]{3}){1,3})?"
            + "(?:-(?<script>[a-z]{4}))?"
            + "(?:-(?<region>[a-z]{2}|[0-9]{3}))?"
            + "(?<variants>(?:-(?:" + ALPHANUM + "{5,8}|[0-9]" + ALPHANUM + "{3}))*)"
            + "(?:-(?<extensions>[0-9a-wyz](?:-" + ALPHANUM + "{2,8})+(?:-[0-9a-wyz](?:-" + ALPHANUM + "{2,8})+)*))?"
            + "(?:-(?<privateuse>x(?:-" + ALPHANUM + "{1,8})+))?"
            + ")|(?<exclusivelyprivateuse>x(?:-" + ALPHANUM + "{1,8})+)",
        Pattern.CASE_INSENSITIVE);

    private final Matcher matcher;
    private final boolean matches;

    public RFC5646Regex(final String tag)
    {
        this.matcher = PATTERN.matcher(tag);
        this.matches = matcher.matches();
    }

    public boolean matches()
    {
        return matches;
    }

    public String getExclusivelyPrivateUseSubtag()
    {
        return matcher.group("exclusivelyprivateuse");
    }

    public String getPrimaryLanguageSubtag()
    {
        return matcher.group("language");
    }

    public String[] getExtendedLanguageSubtags()
    {
        return split(matcher.group("extlangs"));
    }

    public String getScriptSubtag()
    {
        return matcher.group("script");
    }

    public String getRegionSubtag()
    {
        return matcher.group("region");
    }

    public String[] getVariantSubtags()
    {
        return split(matcher.group("variants"));
    }

    /**
     * @return the singleton of the first extension and all that follows it up to the private use, such as "u" and
     *         "co-phonebk"
     */
    public Pair<String, String> getExtensionsSubtags()
    {
        final String extensions = matcher.group("extensions");
        return extensions != null ? new Pair<>(extensions.substring(0, 1), extensions.substring(2)) : null;
    }

    /**
     * @return the private use subtags with their "x-", such as "x-foo"
     */
    public String getPrivateUseSubtags()
    {
        return matcher.group("privateuse");
    }

    /**
     * @param subtags subtags each led by "-"
     */
    private static String[] split(final String subtags)
    {
        return subtags == null || subtags.isEmpty() ? null : subtags.substring(1).split("-");
    }
}
