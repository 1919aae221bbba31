// Stand-in for the protobuf-lite runtime's unknown fields (UnknownFieldSetLite) in the Maps SDK: the bytes
// of the fields a message does not know, kept as read (tag included) and written back as they are.
package com.google.android.m4b.maps.bw;

public final class by {
    static final by a = new by(new byte[0]);
    final byte[] bytes;

    private by(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Returns these fields followed by more. */
    by a(byte[] more) {
        byte[] all = java.util.Arrays.copyOf(bytes, bytes.length + more.length);
        System.arraycopy(more, 0, all, bytes.length, more.length);
        return new by(all);
    }

    public void a(u output) {
        output.a(bytes);
    }

    public int e() {
        return bytes.length;
    }
}
