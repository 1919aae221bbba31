/*
 * Defines a protocol-buffer lite message with an optional string label (field 1) and an optional
 * 64-bit icon id (field 2). dynamicMethod answers the protobuf runtime's requests to merge, parse,
 * build and supply the parser. writeTo and getSerializedSize cover only fields whose presence bit
 * in bitField0 is set, plus any kept unknown fields. New instances start from the frozen
 * DEFAULT_INSTANCE.
 */
package com.google.maps.gmm.render.photo.api;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class IconSource extends GeneratedMessageLite<IconSource, IconSource.Builder> implements MessageLiteOrBuilder {
    private static final IconSource DEFAULT_INSTANCE = new IconSource();
    private static volatile Parser<IconSource> PARSER = null;
    /**
     * Bit value 1 marks label as set and value 2 marks iconId as set; a zero iconId with bit 2 set
     * is still written.
     */
    private int bitField0;
    private long iconId;
    private String label = "";

    public static final class Builder extends GeneratedMessageLite.Builder<IconSource, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(IconSource.DEFAULT_INSTANCE);
        }

        /**
         * Exists only so NEW_BUILDER can reach the private constructor.
         */
        Builder(byte b) {
            this();
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private IconSource() {
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
                // Any non-null answer counts as initialized; no field here is required.
                return DEFAULT_INSTANCE;
            case VISIT:
                IconSource other = (IconSource) arg1;
                boolean hasLabel = (this.bitField0 & 1) == 1;
                boolean otherHasLabel = (other.bitField0 & 1) == 1;
                this.label = ((Visitor) arg0).visitString(hasLabel, this.label, otherHasLabel, other.label);
                boolean hasIconId = (this.bitField0 & 2) == 2;
                // Both presence flags go to the visitor, so a merge can tell an unset id from an
                // id set to 0.
                this.iconId = ((Visitor) arg0).visitLong(hasIconId, this.iconId, (other.bitField0 & 2) == 2, other.iconId);
                // Presence bits are unioned only for MergeFromVisitor. Other visitors leave
                // bitField0 as it is.
                if (arg0 == MergeFromVisitor.INSTANCE) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            // readTag returns 0 at end of input, which ends the loop.
                            case 0:
                                done = true;
                                break;
                            // Tag 10 = (1 << 3) | 2: field 1, a length-delimited string.
                            case 10:
                                String s = input.readString();
                                this.bitField0 |= 1;
                                this.label = s;
                                break;
                            // Tag 16 = (2 << 3) | 0: field 2 as a varint.
                            case 16:
                                this.bitField0 |= 2;
                                this.iconId = input.readInt64();
                                break;
                            default:
                                // Unrecognized fields are saved so writeTo emits them again; a
                                // false result ends parsing.
                                if (parseUnknownField(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException ioException) {
                        throw new RuntimeException(new InvalidProtocolBufferException(ioException.getMessage()).setUnfinishedMessage(this));
                    }
                }
                // after parsing, the default instance is returned
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new IconSource();
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER builds the parser only once across
                // threads.
                if (PARSER == null) {
                    synchronized (IconSource.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void writeTo(CodedOutputStream output) throws IOException {
        if ((this.bitField0 & 1) == 1) {
            output.writeString(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            output.writeInt64(2, this.iconId);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        // -1 marks the size as not yet computed; later calls return the cached value.
        if (size != -1) {
            return size;
        }
        size = 0;
        // The fields counted here must be the same ones writeTo writes, or the size and the bytes
        // disagree.
        if ((this.bitField0 & 1) == 1) {
            // Example: label "ab" costs 1 tag byte + 1 length byte + 2 UTF-8 bytes = 4.
            size += CodedOutputStream.computeStringSize(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            // Varint sizing: iconId 300 costs 1 tag byte + 2 value bytes = 3, while any negative
            // id costs 1 + 10 = 11.
            size += CodedOutputStream.computeInt64Size(2, this.iconId);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }
}
