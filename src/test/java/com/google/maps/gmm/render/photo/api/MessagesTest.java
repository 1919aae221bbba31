/*
 * Round-trips raw bytes through the parsers of Text, IconSource and AreaConnectivityRequest and
 * expects the same bytes back, so unknown fields must survive and a repeated area must come back
 * merged.
 */
package com.google.maps.gmm.render.photo.api;

import static org.junit.Assert.assertArrayEquals;

import com.google.protobuf.GeneratedMessageLite;

import org.junit.Test;

public class MessagesTest {
    /** Parses the bytes as the message's type and writes the message back. */
    static <M extends GeneratedMessageLite<M, ?>> byte[] reparse(M message, byte[] bytes) throws Exception {
        // Only the message's type matters here: its parser builds a new message from the bytes,
        // and toByteArray writes that new one.
        return message.getParserForType().parseFrom(bytes).toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so values such as 0xC0 can be listed as plain
            // ints instead of negative byte literals.
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void messagesWrittenAndParsedBackAreEqual() throws Exception {
        // label "a"; then scale 1.5f, iconId 300 or area {1: 5}; then an unknown field 9 = 1
        byte[] text = bytes(10, 1, 'a', 21, 0, 0, 0xC0, 0x3F, 72, 1);
        byte[] icon = bytes(10, 1, 'a', 16, 0xAC, 0x02, 72, 1);
        byte[] area = bytes(10, 1, 'a', 18, 2, 8, 5, 72, 1);
        // buildPartial on an empty builder just supplies an instance to take the parser from; that
        // instance's own fields are never read.
        assertArrayEquals(text, reparse(new Text.Builder((byte) 0).buildPartial(), text));
        assertArrayEquals(icon, reparse(new IconSource.Builder((byte) 0).buildPartial(), icon));
        assertArrayEquals(area, reparse(new AreaConnectivityRequest.Builder((byte) 0).buildPartial(), area));
    }

    @Test
    public void aRepeatedAreaIsMergedIntoOne() throws Exception {
        // The input carries the area field twice, and the expected output has it once, holding
        // both payloads.
        assertArrayEquals(bytes(18, 4, 8, 5, 16, 1),
                reparse(new AreaConnectivityRequest.Builder((byte) 0).buildPartial(), bytes(18, 2, 8, 5, 18, 2, 16, 1)));
    }
}
