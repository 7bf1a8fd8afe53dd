/*
 * Turns a motion photo's XMP text into a MotionPhotoLayout in one pass of a pull parser. Each Item
 * tag adds one container entry. Attributes of any other tag may set the motion photo flag, the
 * presentation time or the older MicroVideoOffset. After the pass, an offset found with no items
 * becomes two synthetic entries. Malformed XML and bad numbers both surface as IOException.
 */
package app.motion;

import android.util.Xml;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a motion photo's layout from the XMP text of its JPEG: the motion photo flag, the
 * presentation time and the container items (or, in the older form, the video's offset from the
 * end of the file). Prefixes are ignored, so only the local names of tags and attributes count.
 */
final class MotionPhotoXmpParser {

  private MotionPhotoXmpParser() {}

  /**
   * Returns null when the XMP does not mark a motion photo or names no items.
   */
  static MotionPhotoLayout parse(String xmpString) throws IOException {
    XmlPullParser parser = Xml.newPullParser();
    boolean isMotionPhoto = false;
    // TIME_UNSET and LENGTH_UNSET mark values the XMP never gave.
    long presentationTimeUs = C.TIME_UNSET;
    long microVideoOffset = C.LENGTH_UNSET;
    List<MotionPhotoLayout.ContainerEntry> entries = new ArrayList<>();
    try {
      // With namespace processing off, names arrive with their prefix, such as "Container:Item",
      // and localName strips that prefix.
      parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
      parser.setInput(new StringReader(xmpString));
      for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event != XmlPullParser.START_TAG) continue;
        if ("Item".equals(localName(parser.getName()))) {
          // Item:Length goes third and Item:Padding fourth, as the layout reads them.
          entries.add(new MotionPhotoLayout.ContainerEntry(
              attribute(parser, "Mime"), attribute(parser, "Semantic"),
              longAttribute(parser, "Length", 0), longAttribute(parser, "Padding", 0)));
          continue;
        }
        for (int i = 0; i < parser.getAttributeCount(); i++) {
          String name = localName(parser.getAttributeName(i));
          String value = parser.getAttributeValue(i);
          if ("MotionPhoto".equals(name) || "MicroVideo".equals(name)) {
            // The flag is or-ed in, so once any tag sets it to "1", a later "0" does not clear it.
            isMotionPhoto |= "1".equals(value);
          } else if ("MotionPhotoPresentationTimestampUs".equals(name)
              || "MicroVideoPresentationTimestampUs".equals(name)) {
            long timeUs = Long.parseLong(value);
            // A value of -1 in the XMP means no time, and it maps to TIME_UNSET.
            presentationTimeUs = timeUs == -1 ? C.TIME_UNSET : timeUs;
          } else if ("MicroVideoOffset".equals(name)) {
            microVideoOffset = Long.parseLong(value);
          }
        }
      }
    } catch (XmlPullParserException | NumberFormatException e) {
      // Callers see a single exception type: malformed XML and a non-numeric value (for example
      // Length="abc") both end the parse here.
      throw new IOException("Bad motion photo XMP", e);
    }
    // Items take priority: the offset is used only when no Item tag was found.
    if (entries.isEmpty() && microVideoOffset != C.LENGTH_UNSET) {
      // The older form: the video fills the last microVideoOffset bytes, after the image.
      entries.add(new MotionPhotoLayout.ContainerEntry("image/jpeg", "Primary", 0, 0));
      entries.add(new MotionPhotoLayout.ContainerEntry("video/mp4", "MotionPhoto", microVideoOffset, 0));
    }
    // For example, MicroVideoOffset alone, without MotionPhoto="1" or MicroVideo="1", yields null.
    if (!isMotionPhoto || entries.isEmpty()) return null;
    return new MotionPhotoLayout(presentationTimeUs, entries);
  }

  private static String localName(String name) {
    // indexOf returns -1 when there is no prefix, so the whole name is kept: "Item" stays "Item",
    // and "Container:Item" becomes "Item".
    return name.substring(name.indexOf(':') + 1);
  }

  /**
   * Returns the first attribute whose local name matches, or null; if two prefixes carry the same
   * local name, the earlier one wins.
   */
  private static String attribute(XmlPullParser parser, String localName) {
    for (int i = 0; i < parser.getAttributeCount(); i++) {
      if (localName.equals(localName(parser.getAttributeName(i)))) return parser.getAttributeValue(i);
    }
    return null;
  }

  private static long longAttribute(XmlPullParser parser, String localName, long defaultValue) {
    String value = attribute(parser, localName);
    // A missing attribute gives the default; a present non-numeric one throws
    // NumberFormatException, which parse turns into IOException.
    return value == null ? defaultValue : Long.parseLong(value);
  }
}
