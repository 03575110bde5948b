/*
 * File-system helpers built on the file connection API, plus a PNG encoder that stores pixels
 * uncompressed. The helpers list roots and directories and read whole files or their sizes,
 * turning failures into null or 0. encodePng copies an image's ARGB pixels into RGBA scanlines,
 * writePngData wraps them in a PNG stream with zero CRC fields and an Adler-32 trailer, and
 * writeChunkCrc then patches the CRCs in place. The IDAT position passes from writePngData to
 * encodePng through the static idatOffset, so the two calls must run back to back; the CRC table
 * is built once and shared.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Image;

public final class PngFiles {
    public static String rootPrefix = "file://localhost/";

    private static byte[] pngSignature = {-119, 80, 78, 71, 13, 10, 26, 10};
    // tRNS chunk with its CRC; not written by writePngData
    private static byte[] trnsChunk = {0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};
    // IEND chunk with its CRC
    private static byte[] iendChunk = {0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    // Offset of the IDAT chunk in the data written by the last writePngData call
    private static int idatOffset;

    /**
     * Lazily filled 256-entry CRC-32 lookup table, built on the first writeChunkCrc call and kept
     * for later calls.
     */
    private static int[] crcTable;

    public static Vector listRootUrls() {
        Vector v = new Vector();
        Enumeration e = FileSystemRegistry.listRoots();
        while (e.hasMoreElements()) {
            String name = rootPrefix + e.nextElement().toString();
            v.addElement(name);
        }
        return v;
    }

    /**
     * Same roots as listRootUrls but without the prefix, as the registry reports them.
     */
    public static Vector listRootNames() {
        Vector v = new Vector();
        Enumeration e = FileSystemRegistry.listRoots();
        while (e.hasMoreElements()) {
            String name = e.nextElement().toString();
            v.addElement(name);
        }
        return v;
    }

    public static Vector listDirectory(String parent) {
        FileConnection fcd = null;
        try {
            // Any failure returns null, not an empty list.
            fcd = (FileConnection) Connector.open(parent, Connector.READ);
            Vector v = new Vector();
            Enumeration e = fcd.list();
            while (e.hasMoreElements()) {
                v.addElement((String) e.nextElement());
            }
            return v;
        } catch (Exception ex) {
            return null;
        } finally {
            if (fcd != null) {
                try {
                    fcd.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception, such as a failed open, yields 0, so callers cannot tell a failed lookup from
     * an empty file.
     */
    public static long getFileSize(String url) {
        FileConnection fc = null;
        try {
            fc = (FileConnection) Connector.open(url, Connector.READ);
            return fc.fileSize();
        } catch (Exception e) {
            return 0;
        } finally {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the whole file into memory in 1024-byte steps; returns null if the file does not exist
     * or if any exception occurs.
     */
    public static byte[] readFile(String url) {
        InputStream inputStream = null;
        FileConnection connection = null;
        ByteArrayOutputStream baos = null;
        try {
            connection = (FileConnection) Connector.open(url, Connector.READ);
            if (!connection.exists()) {
                return null;
            }
            inputStream = connection.openInputStream();
            baos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            while (true) {
                int n = inputStream.read(buff);
                // A read of 0 bytes also ends the loop, the same as end of stream.
                if (n != -1 && n != 0) {
                    baos.write(buff, 0, n);
                } else {
                    baos.close();
                    byte[] bytes = baos.toByteArray();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (connection != null) {
                        connection.close();
                    }
                    return bytes;
                }
            }
        } catch (Exception e) {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            return null;
        }
    }

    public static byte[] encodePng(Image img) {
        try {
            int w = img.getWidth();
            int h = img.getHeight();
            // Each row: one filter byte (0) followed by RGBA pixels
            byte[] data = new byte[((w << 2) + 1) * h];
            int[] row = new int[w];
            int y = h;
            int index = 0;
            for (int row2 = 0; row2 < y; row2++) {
                img.getRGB(row, 0, w, 0, row2, w, 1);
                for (int c = 0; c < row.length; c++) {
                    int col = row[c];
                    int a = (col >> 24) & 255;
                    int r = (col >> 16) & 255;
                    int g = (col >> 8) & 255;
                    int b = col & 255;
                    // c % w is 0 only at c == 0, so index skips one byte per row and that filter
                    // byte stays 0 (no filter). For w = 2, h = 2 the array has 18 bytes: row 0 has
                    // its filter byte at 0 and pixels at 1..8, row 1 its filter at 9 and pixels at
                    // 10..17.
                    if (c % w == 0) {
                        index++;
                    }
                    // The ARGB int is reordered into PNG's R, G, B, A byte order.
                    data[index] = (byte) r;
                    data[index + 1] = (byte) g;
                    data[index + 2] = (byte) b;
                    data[index + 3] = (byte) a;
                    index += 4;
                }
            }
            Config.collectGarbage();
            Config.collectGarbage();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            writePngData(new DataOutputStream(baos), w, h, data, null, false, 0);
            byte[] result = baos.toByteArray();
            // The CRCs can only be computed now, after the whole stream exists, because
            // writePngData leaves them as zero; offset 8 is the IHDR chunk right after the
            // signature.
            writeChunkCrc(result, 8);
            // 33 is the 8 signature bytes plus the 25-byte IHDR chunk, where IDAT begins.
            writeChunkCrc(result, 33);
            writeChunkCrc(result, idatOffset);
            Config.collectGarbage();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Computes the CRC-32 of the chunk at the given offset and stores it after the chunk data
    private static void writeChunkCrc(byte[] pngData, int offset) {
        // The chunk length is read big-endian from the 4 bytes at offset.
        int lengthByte0 = (pngData[offset] & 255) << 24;
        int start = offset + 4;
        int lengthByte1 = (pngData[offset + 1] & 255) << 16;
        int lengthByte2 = (pngData[offset + 2] & 255) << 8;
        int lengthByte3 = pngData[offset + 3] & 255;
        int length = lengthByte0 | lengthByte1 | lengthByte2 | lengthByte3;
        // The CRC covers the 4 type bytes plus the data, not the length field; for IHDR at offset
        // 8 with length 13 it runs over bytes 12..28 and is stored at 29..32.
        int span = length + 4;
        int crc = -1;
        // The reflected CRC-32 table is computed by shifting each byte value 8 times.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int i = 0; i < 256; i++) {
                int c = i;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1) {
                        c = (c >>> 1) ^ -306674912;
                    } else {
                        c >>>= 1;
                    }
                }
                crcTable[i] = c;
            }
        }
        // Starts from all ones and inverts at the end, as CRC-32 requires.
        for (int i = start; i < span + start; i++) {
            int entry = crcTable[(crc ^ pngData[i]) & 255];
            crc >>>= 8;
            crc ^= entry;
        }
        int finalCrc = crc ^ -1;
        int pos = offset + 8 + length;
        // The CRC is stored big-endian right after the data, at offset + 8 + length.
        pngData[pos] = (byte) (finalCrc >> 24);
        pngData[pos + 1] = (byte) ((finalCrc >> 16) & 255);
        pngData[pos + 2] = (byte) ((finalCrc >> 8) & 255);
        pngData[pos + 3] = (byte) (finalCrc & 255);
    }

    // Writes signature, IHDR, one IDAT made of stored (uncompressed) deflate blocks and IEND;
    // the IHDR and IDAT CRCs are written as 0 and filled in by writeChunkCrc
    private static void writePngData(DataOutputStream dos, int imageWidth, int imageHeight, byte[] data, byte[] palette, boolean alpha, int component) throws IOException {
        long adlerH;
        int nmax;
        if (data == null) {
            adlerH = 1;
        } else {
            // Adler-32 of the raw image data
            int lenadl = data.length;
            long adlerLow = 1;
            long adlerHigh = 0;
            int adlerI = 0;
            while (lenadl > 0) {
                // Sums are reduced modulo 65521 at least every 5552 bytes, the block size zlib
                // uses for Adler-32.
                if (lenadl < 5552) {
                    nmax = lenadl;
                } else {
                    nmax = 5552;
                }
                lenadl -= nmax;
                int i2 = nmax;
                // Unrolled 16 bytes at a time; the leftover tail of each block is summed one byte
                // at a time below.
                while (i2 >= 16) {
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    adlerLow += (long) (data[adlerI++] & 255);
                    adlerHigh += adlerLow;
                    i2 -= 16;
                }
                if (i2 != 0) {
                    do {
                        adlerLow += (long) (data[adlerI++] & 255);
                        adlerHigh += adlerLow;
                        i2--;
                    } while (i2 != 0);
                }
                adlerLow %= 65521;
                adlerHigh %= 65521;
            }
            // Adler-32 packs the second sum into the upper 16 bits and the first sum into the
            // lower 16.
            adlerH = adlerLow | adlerHigh << 16;
        }
        int adler = (int) adlerH;
        // Reusable 5-byte stored-block header: a final-block flag, the block length little-endian,
        // then its ones' complement; all five bytes are rewritten for each block.
        byte[] b = {0, -6, 126, 5, -127};
        idatOffset = 0;
        dos.write(pngSignature);
        idatOffset += pngSignature.length;
        // IHDR: 8-bit RGBA
        dos.writeInt(13);
        dos.writeInt(1229472850);
        dos.writeInt(imageWidth);
        dos.writeInt(imageHeight);
        // Bit depth 8 and colour type 6, then compression, filter and interlace all 0; this must
        // agree with the 4-bytes-per-pixel layout built by encodePng.
        dos.writeByte(8);
        dos.writeByte(6);
        dos.writeByte(0);
        dos.writeByte(0);
        dos.writeByte(0);
        dos.writeInt(0);
        // IHDR is 4 length + 4 type + 13 data + 4 CRC = 25 bytes, so idatOffset now points at
        // IDAT.
        idatOffset += 25;
        int len = data.length;
        int n;
        // The block count rounds up: 70000 bytes give n = 3, holding 32506, 32506 and 4988 bytes.
        if (len % 32506 == 0) {
            n = len / 32506;
        } else {
            n = len / 32506 + 1;
        }
        // IDAT: zlib header, stored blocks with 5-byte headers, Adler-32
        dos.writeInt(len + 6 + n * 5);
        dos.writeInt(1229209940);
        dos.writeShort(30938);
        int i = 0;
        while (i < n) {
            int toBlock = i * 32506;
            int currentLength = len - toBlock;
            // Only the last block, which is at most 32506 long, gets the final-block flag 1.
            if (currentLength > 32506) {
                currentLength = 32506;
                b[0] = 0;
            } else {
                b[0] = 1;
            }
            // For a 4988-byte block, lengthLow is 124 and lengthHigh is 19, and their complements
            // are 131 and 236.
            int lengthLow = currentLength & 255;
            int lengthHigh = currentLength >>> 8;
            b[1] = (byte) lengthLow;
            b[2] = (byte) lengthHigh;
            b[3] = (byte) (lengthLow ^ 255);
            b[4] = (byte) (lengthHigh ^ 255);
            dos.write(b);
            dos.write(data, toBlock, currentLength);
            i++;
        }
        // Adler-32 closes the zlib stream inside IDAT.
        dos.writeInt(adler);
        dos.writeInt(0);
        // IEND is written with its precomputed CRC, so writeChunkCrc does not need to touch it.
        dos.write(iendChunk);
    }
}
