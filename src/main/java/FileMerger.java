import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileMerger {

	/**
	 * Appends each input file to the output, skipping its ID3v2 tag and its 128-byte ID3v1
	 * trailer. Any existing output file is replaced. False when an input can't be read or the
	 * output can't be written.
	 */
	public static boolean  mergeFiles(String outPutfileName, String[] mp3Files,int bufferSize) {

		FileConnection conn = null;
		FileConnection outConn = null;
		OutputStream out = null;
		InputStream stream = null;

		try {
			outConn = (FileConnection) Connector.open("file://" + outPutfileName,
					Connector.READ_WRITE);

			if (outConn.exists()) {
				outConn.delete();
			}
			outConn.create();
			out = outConn.openOutputStream();
			for (int i = 0; i < mp3Files.length; i++) {
				String path = mp3Files[i];
				int id3_size = 0;
				int total = 0;
				boolean id3v1 = Id3Helper.hasV1Tag(path);
				boolean id3v2 = Id3Helper.hasV2Tag(path);
				if(id3v2){
					id3_size = Id3Helper.getV2TagSize(path);
				}
				
				conn = (FileConnection) Connector.open("file://" + path, Connector.READ);
				int fileSize = (int) conn.fileSize();
				int offset = 0;
				// start reading after the ID3v2 tag
				if (id3v2) {
					offset += id3_size;
					fileSize -= id3_size;
				}
				// the ID3v1 tag takes 128 bytes
				if (id3v1) {
					fileSize -= 128;
				}
				int fromPos = offset;
				int toPos = offset + fileSize;
				byte[] bytes = new byte[bufferSize];
				while (true) {
					// The last chunk shrinks to the bytes left. For example, 10000 bytes with a
					// buffer of 4096 gives chunks of 4096, 4096 and 1808.
					if (fromPos + bufferSize > toPos) {
						bytes = new byte[Math.abs(toPos - fromPos)];
					}
					// The stream is reopened for every chunk and skipped to fromPos.
					stream = conn.openInputStream();
					stream.skip(fromPos);
					new DataInputStream(stream).readFully(bytes);
					out.write(bytes);
					total += bytes.length;
					System.out.println("Total = " + Long.toString(total));
					fromPos += bufferSize;
					stream.close();

					// The loop ends only when total equals fileSize exactly.
					if (total == fileSize) {
						break;
					}
				}
				conn.close();
			}

			out.close();
			outConn.close();
			System.gc();
			return true;
		} catch (Exception e) {
			System.out.println("" + e);
			return false;
		} finally {
			MediaFile.close(stream, null, conn);
			MediaFile.close(null, out, outConn);
		}

	}

}
