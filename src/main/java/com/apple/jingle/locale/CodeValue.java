/*
 * Mutable holder for one subtag: the value is fixed at construction, while the preferred value,
 * description and reset flag start unset and are filled in later through the setters.
 */
package com.apple.jingle.locale;

/**
 * A {@link Code} holding a subtag value, enriched with its preferred value and description.
 */
public class CodeValue implements Code
{
    private static final long serialVersionUID = 1L;

    private final String value;
    private String preferredValue;
    private String description;
    private boolean reset = false;

    public CodeValue(final String value)
    {
        this.value = value;
    }

    @Override
    public String getValue()
    {
        return value;
    }

    @Override
    public String getPreferredValue()
    {
        // An unset preferred value falls back to the value itself, so a code that was never
        // enriched still reports its own spelling.
        return preferredValue != null ? preferredValue : value;
    }

    public void setPreferredValue(final String preferredValue)
    {
        this.preferredValue = preferredValue;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    @Override
    public boolean isReset()
    {
        return reset;
    }

    /**
     * One-way: nothing here clears the flag once it is set.
     */
    public void reset()
    {
        this.reset = true;
    }
}
