import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or folder on the phone, named by a path such as "/c/music/song.mp3". The constructor
 * opens nothing, so the roots view can build one for the path "".
 */
public final class MediaFile {
    private String path;

    public MediaFile(String path) {
        this.path = path;
    }

    private static FileConnection open(String path, int mode) throws IOException {
        return (FileConnection) Connector.open("file://" + path, mode);
    }

    private static String[] toArray(Enumeration names, String prefix) {
        Vector v = new Vector();
        while (names.hasMoreElements())
            v.addElement(prefix + names.nextElement());
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Each root as "/c/", so that Ochish can enter it and Orqaga counts two slashes for it.
     */
    public static String[] listRoots() {
        return toArray(FileSystemRegistry.listRoots(), "/");
    }

    /**
     * The names in this folder, folders ending in "/"; none when it can't be read.
     */
    public final String[] list() {
        try {
            FileConnection conn = open(path, Connector.READ);
            String[] names = toArray(conn.list(), "");
            conn.close();
            return names;
        } catch (Exception e) {
            System.out.println("" + e);
            return new String[0];
        }
    }

    public final long size() {
        try {
            FileConnection conn = open(path, Connector.READ);
            long size = conn.fileSize();
            conn.close();
            return size;
        } catch (Exception e) {
            return 0;
        }
    }

    public final boolean delete() {
        try {
            FileConnection conn = open(path, Connector.READ_WRITE);
            conn.delete();
            conn.close();
            return true;
        } catch (Exception e) {
            System.out.println("" + e);
            return false;
        }
    }

    /**
     * newPath is a full path in the same folder; only its last name is used.
     */
    public final boolean rename(String newPath) {
        try {
            FileConnection conn = open(path, Connector.READ_WRITE);
            conn.rename(newPath.substring(newPath.lastIndexOf('/') + 1));
            conn.close();
            return true;
        } catch (Exception e) {
            System.out.println("" + e);
            return false;
        }
    }

    /**
     * Creates an empty file at path, replacing any file there.
     */
    public static FileConnection create(String path) throws IOException {
        FileConnection conn = open(path, Connector.READ_WRITE);
        if (conn.exists())
            conn.delete();
        conn.create();
        return conn;
    }

    /**
     * Writes count bytes of this file, from byte from, to out in chunks of chunkSize bytes.
     */
    public final void writeTo(OutputStream out, long from, long count, int chunkSize) throws IOException {
        FileConnection conn = open(path, Connector.READ);
        InputStream in = null;
        try {
            in = conn.openInputStream();
            in.skip(from);
            byte[] buffer = new byte[chunkSize];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(count, chunkSize));
                if (n < 0)
                    throw new IOException("End of " + path);
                out.write(buffer, 0, n);
                count -= n;
            }
        } finally {
            if (in != null)
                in.close();
            conn.close();
        }
    }

    /**
     * False when the copy can't be made, or would replace this file itself.
     */
    public final boolean copyTo(String destPath, int chunkSize) {
        if (destPath.equals(path))
            return false;
        FileConnection dest = null;
        OutputStream out = null;
        try {
            dest = create(destPath);
            out = dest.openOutputStream();
            writeTo(out, 0, size(), chunkSize);
            out.close();
            dest.close();
            return true;
        } catch (Exception e) {
            System.out.println("" + e);
            return false;
        } finally {
            close(null, out, dest);
        }
    }

    /**
     * Closes those given that are not null, for a finally: after a failure they are still open,
     * and closing a closed one again has no effect. A failure to close is dropped.
     */
    public static void close(InputStream in, OutputStream out, Connection conn) {
        try {
            if (in != null)
                in.close();
            if (out != null)
                out.close();
            if (conn != null)
                conn.close();
        } catch (IOException e) {
        }
    }
}
