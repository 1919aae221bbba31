// Stand-in for the protobuf-lite runtime's input stream (CodedInputStream) in the Maps SDK, reading an array.
package com.google.android.m4b.maps.bw;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class q {
    private final byte[] buffer;
    private int position;
    private int limit;
    private int tagStart;

    public q(byte[] buffer) {
        this.buffer = buffer;
        this.limit = buffer.length;
    }

    /** readTag: 0 at the end of the input or of the message being read. */
    public int a() throws ak {
        tagStart = position;
        return position == limit ? 0 : (int) varint();
    }

    /** readString */
    public String j() throws ak {
        int length = length();
        position += length;
        return new String(buffer, position - length, length, StandardCharsets.UTF_8);
    }

    /** readFloat */
    public float c() throws ak {
        need(4);
        int bits = 0;
        for (int i = 0; i < 4; i++) {
            bits |= (buffer[position++] & 0xFF) << (8 * i);
        }
        return Float.intBitsToFloat(bits);
    }

    /** readInt64 */
    public long e() throws ak {
        return varint();
    }

    /** readMessage: a length-delimited message of the default instance's type. */
    public <T extends aa<T, ?>> T a(T defaultInstance, w extensionRegistry) throws ak {
        int length = length();
        int outerLimit = limit;
        limit = position + length;
        T message = new d<>(defaultInstance).a(this, extensionRegistry);
        limit = outerLimit;
        return message;
    }

    /** Skips the field whose tag was just read; returns its bytes, tag included. */
    byte[] b(int tag) throws ak {
        int start = tagStart;
        switch (tag & 7) {
            case 0:
                varint();
                break;
            case 1:
                skip(8);
                break;
            case 2:
                skip(length());
                break;
            case 3:
                for (int t = a(); t != tag + 1; t = a()) {
                    if (t == 0) {
                        throw new ak("Group not ended");
                    }
                    b(t);
                }
                break;
            case 5:
                skip(4);
                break;
            default:
                throw new ak("Invalid wire type");
        }
        return Arrays.copyOfRange(buffer, start, position);
    }

    private long varint() throws ak {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            need(1);
            byte b = buffer[position++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
        throw new ak("Malformed varint");
    }

    private int length() throws ak {
        int length = (int) varint();
        need(length);
        return length;
    }

    private void skip(int n) throws ak {
        need(n);
        position += n;
    }

    private void need(int n) throws ak {
        if (n < 0 || n > limit - position) {
            throw new ak("Truncated message");
        }
    }
}
