/*
 * Tests the static lookups of UniformTypeIdentifier by file name and by identifier, the tags a
 * found type carries, and its conformance sets. Results are compared directly with enum constants.
 */
package com.apple.jingle.media.foundation.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.EnumSet;

import org.junit.Test;

public class UniformTypeIdentifierTest
{
    @Test
    public void findsTypesByFileNameAndIdentifier()
    {
        // Matching by extension ignores case.
        assertEquals(UniformTypeIdentifier.PUBLIC_JPEG, UniformTypeIdentifier.byFileName("PHOTO.JPG"));
        // Only the last dot-separated part counts, and it comes back with its leading dot.
        assertEquals(".mov", UniformTypeIdentifier.getFileExtension("clip.final.mov"));
        assertNull(UniformTypeIdentifier.byFileName("README"));
        // A compound suffix such as .hdr.xml, and a whole name such as Chapters.xml, each resolve
        // to their own constant, so lookup looks at more than the last extension.
        assertEquals(UniformTypeIdentifier.COM_DOLBY_CONTENTMAPPING, UniformTypeIdentifier.byFileName("movie.hdr.xml"));
        assertEquals(UniformTypeIdentifier.COM_APPLE_ITUNES_CHAPTERS, UniformTypeIdentifier.byFileName("Chapters.xml"));
        // When the name matches no type, the two-argument form returns the default it was given.
        assertEquals(UniformTypeIdentifier.PUBLIC_DATA, UniformTypeIdentifier.byFileName("notes.txt", UniformTypeIdentifier.PUBLIC_DATA));
        final UniformTypeIdentifier movie = UniformTypeIdentifier.findByIdentifier("com.apple.quicktime-movie");
        assertEquals(UniformTypeIdentifier.kUTTypeQuickTimeMovie, movie);
        assertEquals("video/quicktime", movie.getMimeTypeTag());
        assertEquals("MooV", movie.getOSTypeTag());
        assertEquals(Arrays.asList(".mov", ".qt"), movie.getExtensionTagsList());
        // Identifier lookup is case-sensitive: the upper-case form finds nothing.
        assertNull(UniformTypeIdentifier.findByIdentifier("COM.APPLE.QUICKTIME-MOVIE"));
    }

    @Test
    public void listsDirectParentsOnly()
    {
        // Only direct parents are listed, so a property list conforms to XML alone, and the root
        // data type has an empty set.
        assertEquals(EnumSet.of(UniformTypeIdentifier.PUBLIC_XML), UniformTypeIdentifier.COM_APPLE_PROPERTY_LIST.getConformsToSet());
        assertTrue(UniformTypeIdentifier.PUBLIC_DATA.getConformsToSet().isEmpty());
    }
}
