package com.apple.jingle.locale;

/**
 * The extensions of a language tag as written, such as "u-co-phonebk".
 */
public class ExtensionCode extends CodeValue
{
    private static final long serialVersionUID = 1L;

    /**
     * @param singleton the singleton of the first extension, such as "u"
     * @param subtags everything after it, further extensions included, such as "co-phonebk"
     */
    public ExtensionCode(final String singleton, final String subtags)
    {
        super(singleton + "-" + subtags);
    }
}
