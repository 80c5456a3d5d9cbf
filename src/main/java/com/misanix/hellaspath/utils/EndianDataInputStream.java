package com.misanix.hellaspath.utils;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * DataInputStream-like reader whose byte order can be switched while reading, as WKB needs: each
 * geometry starts with a byte naming the order of the numbers that follow. Big-endian until
 * order() is called.
 */
public class EndianDataInputStream extends FilterInputStream {

    private final DataInputStream in;
    private ByteOrder order = ByteOrder.BIG_ENDIAN;

    public EndianDataInputStream(InputStream stream) {
        super(new DataInputStream(stream));
        in = (DataInputStream) super.in;
    }

    public void order(ByteOrder order) {
        this.order = order;
    }

    /**
     * Throws EOFException past the end of the stream, like the other reads.
     */
    public byte readByte() throws IOException {
        return in.readByte();
    }

    public int readInt() throws IOException {
        int v = in.readInt();
        return order == ByteOrder.LITTLE_ENDIAN ? Integer.reverseBytes(v) : v;
    }

    public double readDouble() throws IOException {
        long v = in.readLong();
        return Double.longBitsToDouble(order == ByteOrder.LITTLE_ENDIAN ? Long.reverseBytes(v) : v);
    }
}
