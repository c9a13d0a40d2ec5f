import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

/**
 * The cut by bytes, a twin of Mp3Cutter: copies length bytes of audio, counted from byteStart
 * after any ID3v2 tag, between the source's tags into NAME_uzb.mp3 beside the source.
 */
public final class ByteCutter implements Runnable {
	public Thread worker;

	/**
	 * Set by cancel from another thread and checked after each chunk.
	 */
	public volatile boolean is_exit = false;
	public String mp3File;
	public int byteStart;
	public int length;
	public int bufferSize;

	public final void start(String mp3File, int byteStart, int length, int bufferSize, byte phoneModel) {
		this.mp3File = mp3File;
		this.byteStart = byteStart;
		this.length = length;
		this.bufferSize = bufferSize;

		this.worker = new Thread(this, "Uzb");
		this.worker.start();
	}

	public final void cancel() {
		this.is_exit = true;
	}

	public final void run() {
		String outPutFile = mp3File.substring(0, mp3File.length() - 4) + "_uzb.mp3";
		MediaFile media = new MediaFile(mp3File);
		long fileSize = media.size();
		int id3v2_size = Id3Helper.getV2TagSize(mp3File);
		long audioEnd = fileSize - (Id3Helper.hasV1Tag(mp3File) ? 128 : 0);
		long fromPos = id3v2_size + byteStart;
		// The range ends with the audio, before any ID3v1 trailer.
		int count = (int) Math.min(length, audioEnd - fromPos);
		FileConnection outFconn = null;
		OutputStream out = null;

		try {
			outFconn = MediaFile.create(outPutFile);
			out = outFconn.openOutputStream();

			// The ID3v2 tag is copied unchanged to the start of the output.
			media.writeTo(out, 0, id3v2_size, bufferSize);

			int total = 0;
			while (total < count && !is_exit) {
				int n = Math.min(bufferSize, count - total);
				media.writeTo(out, fromPos + total, n, bufferSize);
				total += n;
				MP3Tools.progressForm.setProgress(total);
			}

			// The ID3v1 trailer, if any, is copied unchanged to the end.
			if (!is_exit) {
				media.writeTo(out, audioEnd, fileSize - audioEnd, bufferSize);
			}

			out.close();
			outFconn.close();
			System.gc();
			MP3Tools.display.setCurrent(MP3Tools.fileList);
		} catch (IOException e) {
			System.out.println("" + e);
			MP3Tools.display.setCurrent(new Alert("Davom etmadi", "" + e, null, AlertType.INFO), MP3Tools.fileList);
		} finally {
			MediaFile.close(null, out, outFconn);
		}
	}
}
