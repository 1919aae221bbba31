/*
 * Defines a protocol-buffer lite message with an optional string label (field 1) and an optional
 * float scale (field 2). The protobuf runtime drives merging, parsing, building and parser lookup
 * through dynamicMethod. writeTo and getSerializedSize include only fields whose bit in bitField0
 * is set, followed by saved unknown fields. Instances start from the frozen DEFAULT_INSTANCE.
 */
package com.google.maps.gmm.render.photo.api;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class Text extends GeneratedMessageLite<Text, Text.Builder> implements MessageLiteOrBuilder {
    private static final Text DEFAULT_INSTANCE = new Text();
    private static volatile Parser<Text> PARSER = null;
    /**
     * Bit value 1 marks label as set and value 2 marks scale as set; a scale of 0 with bit 2 set
     * is still written.
     */
    private int bitField0;
    private String label = "";
    private float scale;

    public static final class Builder extends GeneratedMessageLite.Builder<Text, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(Text.DEFAULT_INSTANCE);
        }

        /**
         * Only lets NEW_BUILDER reach the private constructor.
         */
        Builder(byte b) {
            this();
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private Text() {
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            // Any non-null answer means initialized; no field here is required.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case VISIT:
                Text other = (Text) arg1;
                boolean hasLabel = (this.bitField0 & 1) == 1;
                boolean otherHasLabel = (other.bitField0 & 1) == 1;
                this.label = ((Visitor) arg0).visitString(hasLabel, this.label, otherHasLabel, other.label);
                boolean hasScale = (this.bitField0 & 2) == 2;
                // The visitor sees both presence flags, so a merge can tell an unset scale from
                // one set to 0.
                this.scale = ((Visitor) arg0).visitFloat(hasScale, this.scale, (other.bitField0 & 2) == 2, other.scale);
                // Presence bits are unioned only for MergeFromVisitor. Any other visitor keeps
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
                            // readTag returns 0 at end of input.
                            case 0:
                                done = true;
                                break;
                            // Tag 10 = (1 << 3) | 2: field 1, length-delimited.
                            case 10:
                                String s = input.readString();
                                this.bitField0 |= 1;
                                this.label = s;
                                break;
                            // Tag 21 = (2 << 3) | 5: field 2 as a fixed 32-bit value, which
                            // readFloat reads as 4 little-endian bytes.
                            case 21:
                                this.bitField0 |= 2;
                                this.scale = input.readFloat();
                                break;
                            default:
                                // Unknown fields are saved so writeTo emits them again; false ends
                                // parsing.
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
                return new Text();
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER creates it once across threads.
                if (PARSER == null) {
                    synchronized (Text.class) {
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
            output.writeFloat(2, this.scale);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        int size = this.memoizedSerializedSize;
        // -1 means not computed yet; the result is cached for later calls.
        if (size != -1) {
            return size;
        }
        size = 0;
        // This must count the same fields that writeTo writes, or the reported size will not match
        // the output.
        if ((this.bitField0 & 1) == 1) {
            size += CodedOutputStream.computeStringSize(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            // A float field always costs 5 bytes, 1 tag byte and 4 value bytes, so label "ab" plus
            // a scale gives 4 + 5 = 9.
            size += CodedOutputStream.computeFloatSize(2, this.scale);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }
}
