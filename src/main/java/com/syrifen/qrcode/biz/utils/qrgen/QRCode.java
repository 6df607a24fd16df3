/*
 * Turns a text into a QR code PNG. zxing encodes the text into a BitMatrix of the requested size.
 * writePng then writes that matrix by hand as an 8-bit grayscale PNG, deflating the pixel rows and
 * wrapping them in IHDR, IDAT and IEND chunks.
 */
package com.syrifen.qrcode.biz.utils.qrgen;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * A QR code of a text as a black and white PNG, through zxing.
 */
public class QRCode {
    private final String text;
    /**
     * Default size in pixels, used when withSize is not called.
     */
    private int width = 125;
    private int height = 125;

    private QRCode(String text) {
        this.text = text;
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public QRCode withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ByteArrayOutputStream stream() {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
            // MARGIN is the quiet zone around the code, counted in modules.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            writePng(matrix, out);
            return out;
        } catch (WriterException | IOException e) {
            // Encoding and writing failures both reach the caller as an IllegalArgumentException,
            // with the cause kept.
            throw new IllegalArgumentException("can't make a QR code", e);
        }
    }

    /** A grayscale PNG: one byte a pixel, black where the matrix is set. */
    private static void writePng(BitMatrix matrix, ByteArrayOutputStream out) throws IOException {
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            // Byte 0 of each row is the PNG filter type. It is never written, so it stays 0,
            // meaning no filter; a 3-wide matrix gives rows of 4 bytes.
            byte[] row = new byte[w + 1];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Set modules are black (0) and all others are white (255).
                    row[x + 1] = (byte) (matrix.get(x, y) ? 0 : 255);
                }
                z.write(row);
            }
        }
        // The try block has already closed the deflater, so raw now holds the finished compressed
        // data.
        DataOutputStream data = new DataOutputStream(out);
        // The fixed eight-byte PNG signature.
        data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(header);
        hd.writeInt(w);
        hd.writeInt(h);
        // Bit depth 8 and colour type 0 (grayscale), then the compression, filter and interlace
        // methods, all 0.
        hd.write(new byte[]{8, 0, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] name = type.getBytes("US-ASCII");
        out.write(name);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        // The CRC covers the type and body but not the length; the cast keeps its low 32 bits,
        // which are written big-endian.
        out.writeInt((int) crc.getValue());
    }
}
