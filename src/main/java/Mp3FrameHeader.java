/*
 * Decodes the MPEG audio frame header that follows any ID3v2 tag into a bitrate and version, layer
 * and channel-mode names. parse reads four bytes and stores the indices in fields, and the getters
 * map them to names, so the getters reflect a file only after parse succeeds.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Mp3FrameHeader {
    public int bitrate = 0;
  
 private int layerIndex, versionIndex, channelMode = 0;
 
 /**
  * Each row is a four-bit bitrate index, and parse chooses the column from version and layer. Row
  * 15 holds -1, which integer division by 1000 turns into a bitrate of 0.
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
    { 448000, 384000, 320000, 256000, 160000 }, 
    { -1, -1, -1, -1, -1 }, };
 
 private static String VERSION_NAMES[] = { "MPEG v2.5", "Xato....", "MPEG v2", "MPEG v1" };
 
 private static String LAYER_NAMES[] = { "Xato....", "Layer III", "Layer II", "Layer I" };

 private static String CHANNEL_MODE_NAMES[] = { "Stereo", "Joint stereo", "Dual channel", "Mono" };

 public final void parse(String path) {
     long id3_size = 0L;

     if (Id3Helper.hasV2Tag(path)) {
         id3_size = Id3Helper.getV2TagSize(path);
     }
     InputStream in = null;
     FileConnection conn = null;
     try {
         conn = (FileConnection) Connector.open("file://" + path, Connector.READ);

         in = conn.openInputStream();
         byte header[] = new byte[4];
         // With no ID3v2 tag, id3_size stays 0, so the header is read from byte 0.
         in.skip(id3_size);
         in.read(header);
         in.close();
         conn.close();
         System.gc();

         // Masking after the shift drops the sign extension of the signed byte.
         int layerIndex = (header[1] >> 1) & 3;
         int column = (header[1] >> 3) & 3;
         // map version and layer to a column of the bitrate table
         switch (column) {
         // Version bits 0 or 2: layer bits 1 and 2 share column 4, and layer bits 3 use column 3.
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
         // Version bits 3: layer bits 3, 2 and 1 map to columns 0, 1 and 2.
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
         // For example, bytes FF FB 90 give version 3 and layer 1, so column 2, and bitrate index
         // 9, so 128000 / 1000 = 128.
         int bitrateIndex = (header[2] >> 4) & 15;
         bitrate = BITRATE_TABLE[bitrateIndex][column] / 1000;
         // The raw bits are kept for the name arrays, not the remapped column.
         versionIndex = (header[1] >> 3) & 3;
         this.layerIndex = (header[1] >> 1) & 3;

         channelMode = (header[3] >> 6) & 3;
     } catch (Exception e) {
         // On failure the fields keep their earlier values.
         System.out.println("" + e);
     } finally {
         MediaFile.close(in, null, conn);
     }
 }

 /**
  * Before any parse, index 0 names are returned.
  */
 public final String getVersion() {

     return VERSION_NAMES[versionIndex];
 }
 public final String getLayer() {

     return LAYER_NAMES[layerIndex];
 }
 public final String getChannelMode() {

     return CHANNEL_MODE_NAMES[channelMode];
 }
}
