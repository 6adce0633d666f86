/*
 * Stand-in for the PDF parser's byte buffer, which no registry serves: only the member that
 * DocumentPrintActivity calls. It wraps a java.nio.ByteBuffer for PDFFile.
 */
package net.sf.andpdf.nio;

public class ByteBuffer {
    private final java.nio.ByteBuffer buffer;

    private ByteBuffer(java.nio.ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public static ByteBuffer NEW(java.nio.ByteBuffer buffer) {
        return new ByteBuffer(buffer);
    }

    /** The remaining bytes, read without moving the wrapped buffer. */
    public byte[] toBytes() {
        java.nio.ByteBuffer copy = buffer.duplicate();
        byte[] bytes = new byte[copy.remaining()];
        copy.get(bytes);
        return bytes;
    }
}
