// Stand-in for the protobuf-lite runtime's output stream (CodedOutputStream) in the Maps SDK, writing into
// an array sized by the message's b().
package com.google.android.m4b.maps.bw;

import java.nio.charset.StandardCharsets;

public final class u {
    private final byte[] buffer;
    private int position;

    public u(byte[] buffer) {
        this.buffer = buffer;
    }

    public void a(int field, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        tag(field, 2);
        varint(bytes.length);
        a(bytes);
    }

    public void a(int field, float value) {
        tag(field, 5);
        int bits = Float.floatToRawIntBits(value);
        for (int i = 0; i < 4; i++) {
            buffer[position++] = (byte) (bits >>> (8 * i));
        }
    }

    public void a(int field, long value) {
        tag(field, 0);
        varint(value);
    }

    public void a(int field, at message) throws java.io.IOException {
        aa<?, ?> m = (aa<?, ?>) message;
        tag(field, 2);
        varint(m.b());
        m.a(this);
    }

    void a(byte[] bytes) {
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    public static int b(int field, String value) {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return size(field << 3) + size(length) + length;
    }

    public static int b(int field, float value) {
        return size(field << 3) + 4;
    }

    public static int b(int field, at message) {
        int length = ((aa<?, ?>) message).b();
        return size(field << 3) + size(length) + length;
    }

    public static int c(int field, long value) {
        return size(field << 3) + size(value);
    }

    private void tag(int field, int wireType) {
        varint(field << 3 | wireType);
    }

    private void varint(long value) {
        for (; (value & ~0x7FL) != 0; value >>>= 7) {
            buffer[position++] = (byte) (value | 0x80);
        }
        buffer[position++] = (byte) value;
    }

    private static int size(long value) {
        int size = 1;
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }
}
