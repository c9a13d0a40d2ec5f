import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;

/**
 * Reads and writes the title, artist and album of an MP3 file: in its ID3v1 trailer (the last 128
 * bytes, starting "TAG": title 30, artist 30, album 30, year 4, comment 30, genre 1) and in its
 * ID3v2 tag (a 10-byte header starting "ID3" with a syncsafe size, then the text frames TIT2, TPE1
 * and TALB). Every write leaves its result in path + "x", which MP3Tools then renames onto path.
 */
public final class Id3Helper {
    public String artist = "", title = "", album = "";

    /**
     * The length bytes of the file from byte from, or null when it can't read them all.
     */
    private static byte[] read(String path, long from, int length) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new MediaFile(path).writeTo(out, from, length, length);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean startsWith(byte[] b, String s) {
        return b != null && new String(b, 0, 3).equals(s);
    }

    /**
     * The last 128 bytes when they are an ID3v1 trailer, else null.
     */
    private static byte[] readV1Tag(String path) {
        byte[] tag = read(path, new MediaFile(path).size() - 128, 128);
        return startsWith(tag, "TAG") ? tag : null;
    }

    public static boolean hasV1Tag(String path) {
        return readV1Tag(path) != null;
    }

    public static boolean hasV2Tag(String path) {
        return startsWith(read(path, 0, 3), "ID3");
    }

    private static int syncsafe(byte[] b, int off) {
        return (b[off] & 0x7F) << 21 | (b[off + 1] & 0x7F) << 14 | (b[off + 2] & 0x7F) << 7 | b[off + 3] & 0x7F;
    }

    /**
     * The whole ID3v2 tag with its 10-byte header, or 0 when the file has none.
     */
    public static int getV2TagSize(String path) {
        byte[] header = read(path, 0, 10);
        return startsWith(header, "ID3") ? 10 + syncsafe(header, 6) : 0;
    }

    /**
     * The text up to the first zero character, without surrounding spaces.
     */
    private static String cut(String s) {
        int end = s.indexOf('\0');
        return (end < 0 ? s : s.substring(0, end)).trim();
    }

    private static String latin(byte[] b, int off, int len) {
        char[] c = new char[len];
        for (int i = 0; i < len; i++)
            c[i] = (char) (b[off + i] & 0xFF);
        return cut(new String(c));
    }

    /**
     * A text frame's body: its encoding byte (0 ISO-8859-1, 1 UTF-16 with a byte order mark,
     * 2 UTF-16BE, 3 UTF-8), then the text.
     */
    private static String text(byte[] b, int off, int len) {
        int encoding = b[off];
        off++;
        len--;
        if (encoding == 3) {
            try {
                return cut(new String(b, off, len, "UTF-8"));
            } catch (Exception e) {
                return "";
            }
        }
        if (encoding != 1 && encoding != 2)
            return latin(b, off, len);
        boolean little = false;
        if (encoding == 1 && len >= 2) {
            little = (b[off] & 0xFF) == 0xFF;
            off += 2;
            len -= 2;
        }
        char[] c = new char[len / 2];
        for (int i = 0; i < c.length; i++) {
            int first = b[off + 2 * i] & 0xFF, second = b[off + 2 * i + 1] & 0xFF;
            c[i] = (char) (little ? second << 8 | first : first << 8 | second);
        }
        return cut(new String(c));
    }

    public final void readV1(String path) {
        byte[] tag = readV1Tag(path);
        if (tag != null) {
            title = latin(tag, 3, 30);
            artist = latin(tag, 33, 30);
            album = latin(tag, 63, 30);
        }
    }

    public final void readV2(String path) {
        int size = getV2TagSize(path);
        byte[] tag = size > 0 ? read(path, 0, size) : null;
        if (tag == null)
            return;
        int pos = 10;
        while (pos + 10 <= size && tag[pos] != 0) {
            String id = new String(tag, pos, 4);
            int length = tag[3] == 4 ? syncsafe(tag, pos + 4)
                    : (tag[pos + 4] & 0xFF) << 24 | (tag[pos + 5] & 0xFF) << 16 | (tag[pos + 6] & 0xFF) << 8 | tag[pos + 7] & 0xFF;
            pos += 10;
            if (length <= 0 || pos + length > size)
                break;
            if (id.equals("TIT2"))
                title = text(tag, pos, length);
            else if (id.equals("TPE1"))
                artist = text(tag, pos, length);
            else if (id.equals("TALB"))
                album = text(tag, pos, length);
            pos += length;
        }
    }

    /**
     * Writes head, then count bytes of path from byte from, then tail, to path + "x".
     */
    private static void write(String path, byte[] head, long from, long count, byte[] tail, int chunkSize) {
        FileConnection conn = null;
        OutputStream out = null;
        try {
            conn = MediaFile.create(path + "x");
            out = conn.openOutputStream();
            if (head != null)
                out.write(head);
            new MediaFile(path).writeTo(out, from, count, chunkSize);
            if (tail != null)
                out.write(tail);
            out.close();
            conn.close();
        } catch (Exception e) {
            System.out.println("" + e);
        } finally {
            MediaFile.close(null, out, conn);
        }
    }

    private static void put(byte[] tag, int off, String s) {
        for (int i = 0; i < 30; i++)
            tag[off + i] = i < s.length() ? (byte) s.charAt(i) : 0;
    }

    /**
     * Replaces the title, artist and album of the ID3v1 trailer, keeping its other fields, or
     * adds a trailer.
     */
    public final void writeV1(String path, int chunkSize) {
        long size = new MediaFile(path).size();
        byte[] tag = readV1Tag(path);
        boolean had = tag != null;
        if (!had) {
            tag = new byte[128];
            System.arraycopy("TAG".getBytes(), 0, tag, 0, 3);
            tag[127] = (byte) 255;
        }
        put(tag, 3, title);
        put(tag, 33, artist);
        put(tag, 63, album);
        write(path, null, 0, had ? size - 128 : size, tag, chunkSize);
    }

    /**
     * An ID3v2.3 text frame in UTF-16 with a byte order mark; none for an empty text.
     */
    private static void frame(ByteArrayOutputStream out, String id, String text) {
        if (text.length() == 0)
            return;
        int size = 3 + 2 * text.length();
        out.write(id.getBytes(), 0, 4);
        out.write(size >> 24);
        out.write(size >> 16);
        out.write(size >> 8);
        out.write(size);
        out.write(0);
        out.write(0);
        out.write(1);
        out.write(0xFE);
        out.write(0xFF);
        for (int i = 0; i < text.length(); i++) {
            out.write(text.charAt(i) >> 8);
            out.write(text.charAt(i));
        }
    }

    /**
     * Puts a new ID3v2.3 tag in front of the audio in place of any old one.
     */
    public final void writeV2(String path, int chunkSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('I');
        out.write('D');
        out.write('3');
        out.write(3);
        for (int i = 0; i < 6; i++)
            out.write(0);
        frame(out, "TIT2", title);
        frame(out, "TPE1", artist);
        frame(out, "TALB", album);
        byte[] tag = out.toByteArray();
        int size = tag.length - 10;
        for (int i = 0; i < 4; i++)
            tag[9 - i] = (byte) (size >> 7 * i & 0x7F);
        int old = getV2TagSize(path);
        write(path, tag, old, new MediaFile(path).size() - old, null, chunkSize);
    }

    /**
     * Copies the file from byte skip, leaving out removed bytes in all.
     */
    public static void removeTag(String path, int skip, int removed, int chunkSize) {
        write(path, null, skip, new MediaFile(path).size() - removed, null, chunkSize);
    }
}
