/*
 * Command-line demo that exercises three parts of the library in turn: it parses args[0] as a
 * language tag and prints its forms, looks up a type for the file name in args[1], then opens
 * args[2] over HTTP and prints up to its first sixteen bytes. Parse and I/O failures propagate out
 * of main.
 */
import com.apple.jingle.locale.BCP47TagSupport;
import com.apple.jingle.locale.LanguageTag;
import com.apple.jingle.locale.impl.RFC5646Tag;
import com.apple.jingle.media.foundation.io.multisource.HttpClientSource;
import com.apple.jingle.media.foundation.io.multisource.SeekableSourceDataInput;
import com.apple.jingle.media.foundation.types.UniformTypeIdentifier;

import java.net.URL;

/**
 * Parses a language tag, names the type of a file name and reads the first bytes of a URL.
 * Usage: Example TAG FILE_NAME URL
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        LanguageTag tag = BCP47TagSupport.createTag(args[0]);
        // Only an RFC5646Tag offers createValue, the case-normalised spelling; grandfathered and
        // private-use tags fall back to the tag as written.
        String value = tag instanceof RFC5646Tag ? ((RFC5646Tag) tag).createValue() : tag.getTag();
        System.out.println("value: " + value + ", preferred value: " + tag.getPreferredValue() + ", display name: " + tag.getDisplayName());

        UniformTypeIdentifier uti = UniformTypeIdentifier.byFileName(args[1], UniformTypeIdentifier.PUBLIC_DATA);
        System.out.println(args[1] + ": " + uti.getIdentifier() + " (" + uti.getMimeTypeTag() + ")");

        HttpClientSource source = new HttpClientSource(new URL(args[2]));
        // Closing the data input closes its SeekableSourceInputStream, which in turn releases the
        // source.
        try (SeekableSourceDataInput in = source.openSeekableSourceDataInput())
        {
            // Caps the buffer at the source length so readFully does not run past the end: a
            // 10-byte source gives a 10-byte buffer.
            byte[] first = new byte[(int) Math.min(16, source.getLength())];
            in.readFully(first);
            // ISO-8859-1 maps each byte to one character, so binary content prints without
            // decoding errors.
            System.out.println(args[2] + ": " + source.getLength() + " bytes, first " + first.length + ": " + new String(first, "ISO-8859-1"));
        }
    }
}
