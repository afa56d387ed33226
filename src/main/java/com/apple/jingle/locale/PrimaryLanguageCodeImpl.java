/*
 * Primary language subtag that adds the registry's Suppress-Script, Scope and Macrolanguage to the
 * enriched value. All three start null and stay null unless a setter is called.
 */
package com.apple.jingle.locale;

/**
 * A {@link PrimaryLanguageCode} whose registry attributes are set by the parser.
 */
public class PrimaryLanguageCodeImpl extends CodeValue implements PrimaryLanguageCode
{
    private static final long serialVersionUID = 1L;

    private String suppressScript;
    private Scope scope;
    private LanguageTag macrolanguage;

    public PrimaryLanguageCodeImpl(final String value)
    {
        super(value);
    }

    @Override
    public String getSuppressScript()
    {
        return suppressScript;
    }

    public void setSuppressScript(final String suppressScript)
    {
        this.suppressScript = suppressScript;
    }

    @Override
    public Scope getScope()
    {
        return scope;
    }

    public void setScope(final Scope scope)
    {
        this.scope = scope;
    }

    @Override
    public LanguageTag getMacrolanguage()
    {
        return macrolanguage;
    }

    /**
     * The macrolanguage is held as a whole LanguageTag in a non-transient field, so serialising
     * this code also serialises that tag.
     */
    public void setMacrolanguage(final LanguageTag macrolanguage)
    {
        this.macrolanguage = macrolanguage;
    }
}
