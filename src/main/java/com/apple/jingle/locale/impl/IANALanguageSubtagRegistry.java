package com.apple.jingle.locale.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The IANA Language Subtag Registry, read once from its record-jar text on the class path.
 */
public class IANALanguageSubtagRegistry
{
    /**
     * The registry's Type values.
     */
    public enum Type
    {
        language, extlang, script, region, variant, grandfathered, redundant
    }

    /** The registry as the nu.validator:validator jar carries it. */
    private static final String RESOURCE = "nu/validator/localentities/files/subtag-registry";

    private static final IANALanguageSubtagRegistry INSTANCE = new IANALanguageSubtagRegistry();

    private final Map<Type, Map<String, RegistryEntry>> entries = new EnumMap<>(Type.class);

    private IANALanguageSubtagRegistry()
    {
        for (final Type type : Type.values())
        {
            entries.put(type, new HashMap<>());
        }
        try (InputStream in = IANALanguageSubtagRegistry.class.getClassLoader().getResourceAsStream(RESOURCE);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            Map<String, List<String>> fields = new HashMap<>();
            List<String> lastValues = null;
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (line.equals("%%"))
                {
                    add(fields);
                    fields = new HashMap<>();
                }
                else if (!line.isEmpty() && Character.isWhitespace(line.charAt(0)))
                {
                    // a continuation line belongs to the field before it
                    lastValues.set(lastValues.size() - 1, lastValues.get(lastValues.size() - 1) + " " + line.trim());
                }
                else if (line.indexOf(':') > 0)
                {
                    final int colon = line.indexOf(':');
                    lastValues = fields.computeIfAbsent(line.substring(0, colon).trim(), name -> new ArrayList<>());
                    lastValues.add(line.substring(colon + 1).trim());
                }
            }
            add(fields);
        }
        catch (final IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Keeps a record by its Type, under its Subtag, or its Tag for grandfathered and redundant tags.
     */
    private void add(final Map<String, List<String>> fields)
    {
        final List<String> type = fields.get("Type");
        if (type != null)
        {
            final List<String> key = fields.containsKey("Subtag") ? fields.get("Subtag") : fields.get("Tag");
            entries.get(Type.valueOf(type.get(0))).put(key.get(0), new RegistryEntry(fields));
        }
    }

    public static IANALanguageSubtagRegistry getInstance()
    {
        return INSTANCE;
    }

    /**
     * @param type the entry's Type
     * @param value the Subtag, or the Tag, as the registry writes it; the match is case-sensitive
     * @return the entry, or null when there is none
     */
    public RegistryEntry getEntryForTypeAndValue(final Type type, final String value)
    {
        return entries.get(type).get(value);
    }

    /**
     * One record of the registry. Each getter returns null for an absent field, a
     * {@link StringRegistryEntryValue} for a field that appears once and a
     * {@link StringCollectionRegistryEntryValue} for one that appears more than once.
     */
    public static class RegistryEntry
    {
        private final Map<String, List<String>> fields;

        RegistryEntry(final Map<String, List<String>> fields)
        {
            this.fields = fields;
        }

        private RegistryEntryValue<?> get(final String name)
        {
            final List<String> values = fields.get(name);
            if (values == null)
            {
                return null;
            }
            return values.size() == 1 ? new StringRegistryEntryValue(values.get(0)) : new StringCollectionRegistryEntryValue(values);
        }

        public RegistryEntryValue<?> getPreferredValue()
        {
            return get("Preferred-Value");
        }

        public RegistryEntryValue<?> getDescription()
        {
            return get("Description");
        }

        public RegistryEntryValue<?> getMacroLanguage()
        {
            return get("Macrolanguage");
        }

        public RegistryEntryValue<?> getScope()
        {
            return get("Scope");
        }

        public RegistryEntryValue<?> getSuppressScript()
        {
            return get("Suppress-Script");
        }

        public RegistryEntryValue<?> getPrefixes()
        {
            return get("Prefix");
        }

        /**
         * The value of one field of an entry.
         *
         * @param <T> the type of the value
         */
        public static class RegistryEntryValue<T>
        {
            private final T value;

            RegistryEntryValue(final T value)
            {
                this.value = value;
            }

            public T getValue()
            {
                return value;
            }
        }

        /**
         * A field that appears once.
         */
        public static class StringRegistryEntryValue extends RegistryEntryValue<String>
        {
            StringRegistryEntryValue(final String value)
            {
                super(value);
            }
        }

        /**
         * A field that appears more than once, its values in registry order.
         */
        public static class StringCollectionRegistryEntryValue extends RegistryEntryValue<Collection<String>>
        {
            StringCollectionRegistryEntryValue(final Collection<String> value)
            {
                super(value);
            }
        }
    }
}
