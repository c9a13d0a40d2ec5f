/*
 * Copies the stretch of an MP3 file between start and end milliseconds into a new file on a worker
 * thread. start stores the arguments in fields that run reads; run copies any ID3v2 tag, scans the
 * audio in bufferSize chunks for bytes matching the first frame header, writes each frame once the
 * running time reaches start, and appends any ID3v1 trailer. estimateDuration turns frame lengths
 * in bytes into milliseconds.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

public final class Mp3Cutter implements Runnable {
	public Thread worker;

	public volatile boolean is_exit = false;
	public String mp3File;
	public int start;
	public int end;
	public int bufferSize;

	public byte buffer[] = null;
	public byte[] header = null;

	/**
	 * Bit rates in bits per second, with rows picked by the high four bits of a header's third
	 * byte and columns chosen by estimateDuration from its second byte.
	 */
	private static int BITRATE_TABLE[][] = { { 0, 0, 0, 0, 0 },
			{ 32000, 32000, 32000, 32000, 8000 },
			{ 64000, 48000, 40000, 48000, 16000 },
			{ 96000, 56000, 48000, 56000, 24000 },
			{ 128000, 64000, 56000, 64000, 32000 },
			{ 160000, 80000, 64000, 80000, 40000 },
			{ 192000, 96000, 80000, 96000, 48000 },
			{ 224000, 112000, 96000, 112000, 56000 },
			{ 256000, 128000, 112000, 128000, 64000 },
			{ 288000, 160000, 128000, 144000, 80000 },
			{ 320000, 192000, 160000, 160000, 96000 },
			{ 352000, 224000, 192000, 176000, 112000 },
			{ 384000, 256000, 224000, 192000, 128000 },
			{ 416000, 320000, 256000, 224000, 144000 },
			{ 448000, 384000, 320000, 256000, 160000 }, { -1, -1, -1, -1, -1 }, };

	public final void start(String mp3File, int start, int end, int bufferSize) {
		this.mp3File = mp3File;
		this.start = start;
		this.end = end;
		this.bufferSize = bufferSize;

		this.worker = new Thread(this, "Uzb");
		this.worker.start();
	}

	/**
	 * Sets the volatile flag that run checks after each frame and each chunk; the output written
	 * so far is kept, without the ID3v1 trailer.
	 */
	public final void cancel() {
		this.is_exit = true;
	}

	public final void run() {
	
		
		// Drops the four-character extension, so "/c/a.mp3" becomes "/c/a_uzb.mp3".
		String outPutFile = mp3File.substring(0, mp3File.length() - 4) + "_uzb.mp3";
		
		FileConnection conn = null;
		FileConnection outFconn = null;
		OutputStream out = null;

		int id3_offset = 0;
		int id3v1_size = 0;
		long id3_size = 0L;
		int totalTime = 0;
		boolean id3v1 = Id3Helper.hasV1Tag(mp3File);
		if(id3v1){
			id3v1_size += 128;
		}
		boolean id3v2 = Id3Helper.hasV2Tag(mp3File);
		if(id3v2){
			id3_size = Id3Helper.getV2TagSize(mp3File);
			id3_offset += id3_size;
		}

		InputStream stream = null;

		try {
			conn = (FileConnection) Connector.open("file://" + mp3File,
					Connector.READ);
			int fileSize = (int) conn.fileSize();

			outFconn = (FileConnection) Connector.open("file://"
					+ outPutFile, Connector.READ_WRITE);

			if (outFconn.exists()) {
				outFconn.delete();
			}
			outFconn.create();
			out = outFconn.openOutputStream();
			
			if(id3v2 && !is_exit){
				buffer = new byte[(int)id3_size];
				InputStream id3Stream  = conn.openInputStream();
				new DataInputStream(id3Stream).readFully(buffer);
				out.write(buffer);
				id3Stream.close();
			}
			
			int fromPos = id3_offset;
			// toPos stops the scan before any 128-byte ID3v1 trailer.
			int toPos = fileSize - id3v1_size;

			buffer = new byte[bufferSize];
			header = new byte[4];

			// the first frame header serves as the pattern for the following frames
			stream = conn.openInputStream();
			stream.skip(fromPos);
			new DataInputStream(stream).readFully(header);
			stream.close();
			int j = 0;

			
			while (true) {

				// The last chunk is cut to the bytes left before toPos, as readFully would
				// otherwise read into the trailer or hit the end of the file.
				if (fromPos + bufferSize > toPos) {
					buffer = new byte[Math.abs(toPos - fromPos)];
				}
				stream = conn.openInputStream();
				stream.skip(fromPos);
				new DataInputStream(stream).readFully(buffer);
				stream.close();

				// A match marks a frame start; bytes j to i - 1 form the previous frame, written
				// only once totalTime has reached start, so output begins at a frame boundary.
				// Stopping two short keeps buffer[i + 2] in range.
				for (int i = 0; i < buffer.length - 2; i++) {
					
					if (buffer[i] == header[0]
					       			&& buffer[i + 1] == header[1]
					       			&& (buffer[i + 2] & 0x0f) == (header[2] & 0x0f)
		     					&& ((buffer[i + 2] & 0xFF) >> 4) != 0 //Bad frame
		         				&& ((buffer[i + 2] & 0xFF) >> 4) != 15 //Bad frame
					) {

						if (totalTime >= start) {
							 out.write(buffer, j, i - j);
						}
						totalTime += estimateDuration(i, i - j);

						MP3Tools.progressForm.setProgress(totalTime);
						if (totalTime >= end || is_exit) {
							break;
						}
						j = i;
					}

				}

				if (totalTime >= end || is_exit) {
					break;
				}

				// Bytes after the last match begin a frame that continues in the next chunk; j
				// then resets to 0, so that chunk's first match writes the rest of the frame from
				// index 0.
				if (totalTime >= start && totalTime < end ) {
		            out.write(buffer, j, buffer.length - j);
		         }
		
				System.out.println("totalTime = " + totalTime);
				totalTime += estimateDuration(j, buffer.length - j);
				j = 0;
				fromPos += bufferSize;
				if (totalTime > end || is_exit || fromPos >= toPos) {
					break;
				}
			}
			
			
			if(id3v1 && !is_exit){
				InputStream id3v1Stream  = conn.openInputStream();
				long id3v1Position = conn.fileSize() - 128;
				buffer = new byte[128];
				id3v1Stream.skip(id3v1Position);
				new DataInputStream(id3v1Stream).readFully(buffer);
				out.write(buffer);
				id3v1Stream.close();
			}
			
			stream.close();
			conn.close();
			out.close();
			outFconn.close();
			System.gc();
			MP3Tools.display.setCurrent(MP3Tools.fileList);
		} catch (IOException e) {
			System.out.println("" + e);
			MP3Tools.display.setCurrent(new Alert("Davom etmadi", "" + e, null, AlertType.INFO), MP3Tools.fileList);
		} finally {
			MediaFile.close(stream, null, conn);
			MediaFile.close(null, out, outFconn);
		}
	}

	private int frameBitrate = 0;

	/**
	 * Returns milliseconds. When no 0xFF byte with a valid bitrate index is at pos, the bitrate
	 * from the previous call is reused, so it must already be nonzero.
	 */
	private int estimateDuration(int pos, int length) {
		int firstByte = buffer[pos] & 0xFF;

		if (firstByte == 255) {
			// For a second byte 0xFB, layerIndex is 1 and column is 3, which the switch turns into
			// column 2; a third byte 0x90 then gives row 9, so 128000.
			int layerIndex = (buffer[pos + 1] >> 1) & 3;
			int column = (buffer[pos + 1] >> 3) & 3;
			switch (column) {
			case 0:
			case 2:
				switch (layerIndex) {
				case 1:
				case 2:
					column = 4;
					break;
				case 3:
					column = 3;
					break;
				}
				break;
			case 3:
				switch (layerIndex) {
				case 1:
					column = 2;
					break;
				case 2:
					column = 1;
					break;
				case 3:
					column = 0;
					break;
				}
				break;
			}
			int bitrateIndex = (buffer[pos + 2] >> 4) & 15;
			if (BITRATE_TABLE[bitrateIndex][column] > 0)
				frameBitrate = BITRATE_TABLE[bitrateIndex][column];
		}

		// Example: 417 bytes at 128000 gives 3336 / 128 = 26 ms, rounded down.
		return (8 * length) / (frameBitrate / 1000);
	}
}
