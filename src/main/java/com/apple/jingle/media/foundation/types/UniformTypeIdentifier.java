/*
 * Maps file names and type identifier strings to a fixed set of enum constants. Each constant
 * carries an identifier, a MIME type, its file-name suffixes, an optional OS type code and its
 * direct parent types. Once every constant is built, a static block indexes them into two maps:
 * one for exact identifier lookup and one for case-insensitive suffix lookup. byFileName resolves
 * a name by trying the whole name first, then suffixes that start at each dot, from the longest to
 * the shortest. Conformance is held only as declared direct parents and is not followed
 * transitively.
 */
package com.apple.jingle.media.foundation.types;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Java-friendly class for reasoning about UTIs.
 */
public enum UniformTypeIdentifier
{
    /**
     * a document type that is unspecified
     */
    PUBLIC_DATA(
        "public.data",
        null,
        Collections.<UniformTypeIdentifier> emptyList(),
        Collections.<String> emptyList(),
        "binary/octet-stream",
        null),

    /**
     * - QuickTime Movie
     *
     * conforms to public.data
     */
    COM_APPLE_QUICKTIME_MOVIE(
        "com.apple.quicktime-movie",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".mov", ".qt" }),
        "video/quicktime",
        "MooV"),

    /**
     * - AC3 Audio
     *
     * conforms to public.data
     */
    PUBLIC_AC3_AUDIO(
        "public.ac3-audio",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".ac3" }),
        "audio/ac3",
        null),

    /**
     * SCC - Sonic Scenarist
     *
     * conforms to public.data
     */
    COM_SONIC_SCENARIST_SCC(
        "com.sonic.scenarist.scc",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList( new String[] { ".scc" }),
        "binary/octet-stream",
        null),

    /**
     * TX3G
     *
     * conforms to public.data
     */
    COM_APPLE_QUICKTIME_TX3G(
        "com.apple.quicktime-tx3g",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".texml" }),
        "application/x-quicktime-tx3g",
        null),

    /**
     * WVTT- Apple WVTT Text track
     *
     * conforms to public.data
     */
    COM_APPLE_QUICKTIME_WVTT(
        "com.apple.itunes.quicktime-wvtt",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".vtt" }),
        "application/x-quicktime-wvtt",
        null),

    /**
     * - JPEG image
     *
     * conforms to public.data
     */
    PUBLIC_JPEG(
        "public.jpeg",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".jpg", ".jpeg" }),
        "image/jpeg",
        "JPEG"),

    /**
     * - PNG
     *
     * conforms to public.data
     */
    PUBLIC_PNG(
        "public.png",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".png" }),
        "image/png",
        null),

    /**
     * m4v MPEG-4 video
     *
     * conforms to public.data
     */
    PUBLIC_MPEG_4_VIDEO(
        "public.mpeg-4-video",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".mp4", ".m4v" }),
        "video/m4v",
        null),

    /**
     * m4a MPEG-4 audio
     *
     * conforms to public.data
     */
    PUBLIC_MPEG_4_AUDIO(
        "public.mpeg-4-audio",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".m4a", ".m4p" }),
        "audio/m4a",
        null),

    /**
     * MP3 audio
     *
     * conforms to public.data
     */
    PUBLIC_MP3_AUDIO(
        "public.mp3",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".mp3", ".mp2", ".mp1" }),
        "audio/mpeg",
        null),

    /**
     * Microsoft WAVE- Wave Audio
     *
     * conforms to public.data
     */
    COM_MICROSOFT_WAVEFORM_AUDIO(
        "com.microsoft.waveform-audio",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".wav" }),
        "audio/wav",
        null),

    /**
     * ITT - Apple ITT Text track
     *
     * conforms to public.data
     */
    COM_APPLE_ITUNES_TIMED_TEXT(
        "com.apple.itunes.timed-text",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".itt" }),
        "application/x-ttaf1-dfxp",
        null),

    /**
     * - Chapters.xml metadata file
     *
     * conforms to public.data
     */
    COM_APPLE_ITUNES_CHAPTERS(
        "com.apple.itunes.chapters",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { "chapters.xml" }),
        "application/x-itunes-chapters",
        null),


    /**
     * MPEG program streams
     *
     * conforms to public.data
     */
    PUBLIC_MPEG_2_VIDEO(
        "public.mpeg-2p",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".mpg", ".mpeg", ".m2p" }),
        "video/mp2p",
        null),

    /**
     * .caf Core Audio Format file
     *
     * conforms to public.data
     */
    COM_APPLE_COREAUDIO_FORMAT(
        "com.apple.coreaudio-format",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".caf" }),
        "audio/x-caf",
        "caff"),

    /**
     * - aiff/aif Audio Format File
     *
     * conforms to public.data
     */
    COM_APPLE_AIFF_AUDIO_FORMAT(
        "com.apple.aiff-format",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".aiff", ".aif" }),
        "audio/x-aiff",
        null),

    /**
     * - Flat Package Format
     *
     * conforms to nothing
     */
    COM_APPLE_PKG(
        "com.apple.pkg",
        null,
        Arrays.asList(new UniformTypeIdentifier[0]),
        Arrays.asList(new String[] { ".pkg" }),
        "application/macAppPackage",
        null),

    /**
     * - iPhone Application Archive
     *
     * conforms to nothing
     */
    COM_APPLE_IPA(
        "com.apple.ipa",
        null,
        Arrays.asList(new UniformTypeIdentifier[0]),
        Arrays.asList(new String[] { ".ipa", ".zip" }),
        "application/iosAppArchive",
        null),

    /**
     * - Apple Icon Image File
     *
     * conforms to nothing
     */
    COM_APPLE_ICNS(
        "com.apple.icns",
        null,
        Arrays.asList(new UniformTypeIdentifier[0]),
        Arrays.asList(new String[] { ".icns" }),
        "image/icns",
        null),


    /**
     * - JSON data file
     *
     * conforms to public.data
     */
    PUBLIC_JSON(
        "public.json",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".json" }),
        "application/json",
        null),

    /**
     * - generic XML data file
     *
     * conforms to public.data
     */
    PUBLIC_XML(
        "public.xml",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".xml" }),
        "text/xml",
        null),

    /**
     * - HDR10 Metadata
     *
     * conforms to public.xml
     */
    COM_DOLBY_CONTENTMAPPING(
        "com.dolby.contentmapping",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_XML }),
        Arrays.asList(new String[] { ".hdr.xml" }),
        "application/x-dolby-contentmapping",
        null),

    /**
     * - Comma Separated Values
     *
     * conforms to public.data
     */
    PUBLIC_CSV(
        "public.csv",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_DATA }),
        Arrays.asList(new String[] { ".csv" }),
        "text/csv",
        null),

    /**
     * - Property List File
     *
     * conforms to public.xml
     */
    COM_APPLE_PROPERTY_LIST(
        "com.apple.property-list",
        null,
        Arrays.asList(new UniformTypeIdentifier[] {PUBLIC_XML }),
        Arrays.asList(new String[] { ".plist" }),
        "application/xml",
        null);

    //==========================================================================
    // Backwards Compatibility
    public final static UniformTypeIdentifier kUTTypeQuickTimeMovie = COM_APPLE_QUICKTIME_MOVIE;

    //==========================================================================
    // Lookup Maps --
    //
    //

    private static final Map<String, UniformTypeIdentifier> identifierMap = new HashMap<String, UniformTypeIdentifier>();
    /**
     * The map is a TreeMap with String.CASE_INSENSITIVE_ORDER, so keys match regardless of case:
     * "CLIP.MOV" or ".Mov" finds the ".mov" entry. Keys include the leading dot, except whole-name
     * keys such as "chapters.xml".
     */
    private static final Map<String, UniformTypeIdentifier> fileExtensionMap = new TreeMap<String, UniformTypeIdentifier>(String.CASE_INSENSITIVE_ORDER);

    static {
        // Both maps must be declared above this block, because static initializers run in source
        // order and would otherwise still be null here. The constants themselves are already
        // constructed when this block runs.
        for (UniformTypeIdentifier uti : UniformTypeIdentifier.values()) {
            // Identifiers are stored exactly as written, and HashMap keys are case-sensitive, so
            // "Public.JPEG" will not be found.
            identifierMap.put(uti.getIdentifier(), uti);

            // A constant with an empty extension list, such as PUBLIC_DATA, adds no suffix keys
            // and can only be reached through its identifier.
            for (String ext : uti.extensionTagsList) {
                // If two constants ever listed the same suffix, put would let the later-declared
                // constant replace the earlier one. Under the case-insensitive order this also
                // applies to suffixes that differ only in case.
                fileExtensionMap.put(ext, uti);
            }
        }
    }

    //==========================================================================
    // Instance Methods --
    //
    //

    protected String identifier;
    protected String referenceURL;
    /**
     * Holds only the declared direct parents. PUBLIC_DATA, COM_APPLE_PKG, COM_APPLE_IPA and
     * COM_APPLE_ICNS have empty lists, and COM_DOLBY_CONTENTMAPPING lists PUBLIC_XML rather than
     * PUBLIC_DATA.
     */
    protected List<UniformTypeIdentifier> conformsToSet;
    /**
     * Entries usually start with a dot, but may be a full file name ("chapters.xml") or a
     * multi-dot suffix (".hdr.xml"). The lookup in byFileName is built to handle both forms.
     */
    protected List<String> extensionTagsList; // ie. .jpg
    protected String mimeTypeTag; // ie "image/jpeg"
    /**
     * Null for every constant except COM_APPLE_QUICKTIME_MOVIE, PUBLIC_JPEG and
     * COM_APPLE_COREAUDIO_FORMAT, so callers of getOSTypeTag must handle null.
     */
    protected String OSTypeTag;

    /**
     * Enum constructors run during class initialization, before the static block and before the
     * lookup maps exist. Registration therefore happens in the static block and must not be moved
     * into this constructor.
     */
    UniformTypeIdentifier(
                            @Nonnull String        identifier,
                            @Nullable String       referenceURL,
                            @Nonnull List<UniformTypeIdentifier> conformsTo,
                            @Nonnull List<String>  extensionTags,
                            @Nonnull String        mimeTypeTag,
                            @Nullable String        OSTypeTag
                ) {
        this.identifier = identifier;
        this.referenceURL = referenceURL;
        this.conformsToSet = conformsTo;
        this.extensionTagsList = extensionTags;
        this.mimeTypeTag = mimeTypeTag;
        this.OSTypeTag = OSTypeTag;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getMimeTypeTag() {
        return mimeTypeTag;
    }

    public String getOSTypeTag() {
        return OSTypeTag;
    }

    public List<String> getExtensionTagsList() {
        return extensionTagsList;
    }

    /**
     * Copies the direct parents into a fresh EnumSet, so callers can change the result without
     * touching the constant. The result is empty for types that conform to nothing, and it is one
     * level deep: COM_APPLE_PROPERTY_LIST yields {PUBLIC_XML} but not PUBLIC_DATA.
     */
    public EnumSet<UniformTypeIdentifier> getConformsToSet() {
        EnumSet<UniformTypeIdentifier> conformsTo = EnumSet.noneOf(UniformTypeIdentifier.class);
        conformsTo.addAll(this.conformsToSet);
        return conformsTo;
    }

    /**
     * Returns the text from the last dot to the end, including the dot. For example,
     * "movie.final.mov" gives ".mov", "name." gives ".", ".hidden" gives ".hidden", and "README"
     * or null gives null.
     */
    public static @Nullable String getFileExtension(@Nullable String name) {
        if (null != name) {
            int sep = name.lastIndexOf('.');

            if (sep >= 0) {
                return name.substring(sep);
            }
        }

        return null;
    }

    /**
     * This call serves only to reject null names and names with no dot; the extension it returns
     * is not used for the lookup itself.
     */
    public static @Nullable UniformTypeIdentifier byFileName(@Nullable String name) {
        String ext = getFileExtension(name);

        if (null != ext) {
            // A whole-name key ("chapters.xml") or a longer extension (".hdr.xml") comes before
            // the text from the last dot.
            UniformTypeIdentifier uti = fileExtensionMap.get(name);
            // Walks the dots from left to right, so the longest dot-started suffix is tried first.
            // "clip.hdr.xml" tries ".hdr.xml" and matches COM_DOLBY_CONTENTMAPPING before ".xml"
            // is reached. "movie.final.mov" misses ".final.mov" and then matches ".mov".
            // "my.chapters.xml" misses the whole name and ".chapters.xml", so it resolves to
            // PUBLIC_XML.
            for (int sep = name.indexOf('.'); null == uti && sep >= 0; sep = name.indexOf('.', sep + 1)) {
                uti = fileExtensionMap.get(name.substring(sep));
            }
            // Null when no suffix matches, for example for "archive.tar.gz".
            return uti;
        } else {
            return null;
        }
    }

    /**
     * Wraps the nullable lookup. The result is null only if the caller passes a null defaultValue;
     * a null or dotless name simply yields the default.
     */
    public static @Nonnull UniformTypeIdentifier byFileName(
                                                                @Nullable String                name,
                                                                @Nonnull  UniformTypeIdentifier defaultValue
                                                                ) {
        UniformTypeIdentifier uti = byFileName(name);

        // Return the default if we can't find it!
        if (null != uti) {
            return uti;
        }

        return defaultValue;
    }


    /* Find UTI by in memory Identifier */

    public static @Nullable UniformTypeIdentifier findByIdentifier(String idStr) {
        // An exact, case-sensitive match on the identifier string. An unknown identifier, or null,
        // returns null, because HashMap.get tolerates a null key.
        return identifierMap.get(idStr);
    }
}
