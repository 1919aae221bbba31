/*
 * Defines a protocol-buffer lite message holding an optional string label (field 1) and an
 * optional area sub-message (field 2). All behavior flows through dynamicMethod, which the
 * protobuf runtime calls with a MethodToInvoke to merge, parse, build or fetch the parser. writeTo
 * and getSerializedSize emit only the fields whose presence bit in bitField0 is set. Instances
 * come from DEFAULT_INSTANCE or from a Builder started from it, because the constructor is
 * private.
 */
package com.google.maps.gmm.render.photo.api;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class AreaConnectivityRequest extends GeneratedMessageLite<AreaConnectivityRequest, AreaConnectivityRequest.Builder> implements MessageLiteOrBuilder {
    /**
     * Shared empty instance, frozen by the static block below; builders, NEW_BUILDER and the
     * parser all start from it.
     */
    private static final AreaConnectivityRequest DEFAULT_INSTANCE = new AreaConnectivityRequest();
    private static volatile Parser<AreaConnectivityRequest> PARSER = null;
    /**
     * Presence bits: value 1 means label was set, value 2 means area was set. Parsing sets them,
     * merging ORs them, and serialization reads them.
     */
    private int bitField0;
    /**
     * May be null even when bit 2 is set; writeTo and getSerializedSize then use the empty a_2.a()
     * message in its place.
     */
    private com.google.android.m4b.maps.bu.a_2 area;
    private String label = "";

    public static final class Builder extends GeneratedMessageLite.Builder<AreaConnectivityRequest, Builder> implements MessageLiteOrBuilder {
        private Builder() {
            super(AreaConnectivityRequest.DEFAULT_INSTANCE);
        }

        /**
         * The byte parameter only gives NEW_BUILDER a non-private route to the private
         * constructor.
         */
        Builder(byte b) {
            this();
        }
    }

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    private AreaConnectivityRequest() {
    }

    @Override
    protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            // The protobuf runtime treats any non-null answer as initialized; no field here is
            // required, so the check passes.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            case VISIT:
                AreaConnectivityRequest other = (AreaConnectivityRequest) arg1;
                boolean hasLabel = (this.bitField0 & 1) == 1;
                boolean otherHasLabel = (other.bitField0 & 1) == 1;
                // The visitor gets both presence flags, so a merge can tell an unset label from
                // one set to the empty string.
                this.label = ((Visitor) arg0).visitString(hasLabel, this.label, otherHasLabel, other.label);
                this.area = ((Visitor) arg0).visitMessage(this.area, other.area);
                // Presence bits are unioned only for MergeFromVisitor. Any other visitor leaves
                // bitField0 unchanged.
                if (arg0 == MergeFromVisitor.INSTANCE) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            case MERGE_FROM_STREAM:
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            // Tag 10 is field 1 with wire type 2 (length-delimited): (1 << 3) | 2.
                            case 10:
                                String s = input.readString();
                                this.bitField0 |= 1;
                                this.label = s;
                                break;
                            // Tag 18 is field 2, length-delimited: (2 << 3) | 2 = 18.
                            case 18:
                                com.google.android.m4b.maps.bu.a_2.a_3 builder = null;
                                // When an area was already read, a copy of it is kept so the new
                                // occurrence is merged into it field by field instead of replacing
                                // it, as protobuf requires when a sub-message appears more than
                                // once.
                                if ((this.bitField0 & 2) == 2) {
                                    GeneratedMessageLite subMessage = this.area;
                                    GeneratedMessageLite.Builder subBuilder = subMessage.newBuilderForType();
                                    subBuilder.mergeFrom(subMessage);
                                    builder = (com.google.android.m4b.maps.bu.a_2.a_3) subBuilder;
                                }
                                this.area = input.readMessage(com.google.android.m4b.maps.bu.a_2.a().getParserForType(), extensionRegistry);
                                if (builder != null) {
                                    builder.mergeFrom(this.area);
                                    this.area = builder.buildPartial();
                                }
                                this.bitField0 |= 2;
                                break;
                            default:
                                // Unrecognized fields are kept in unknownFields, so writeTo emits
                                // them again; a false result (an end-group tag) stops parsing.
                                if (parseUnknownField(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Both kinds of failure are rethrown unchecked. An IOException is wrapped
                        // in InvalidProtocolBufferException first.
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
                return new AreaConnectivityRequest();
            case NEW_BUILDER:
                return new Builder((byte) 0);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // Double-checked locking on the volatile PARSER creates the parser once even when
                // several threads ask at the same time.
                if (PARSER == null) {
                    synchronized (AreaConnectivityRequest.class) {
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
            output.writeMessage(2, this.area == null ? com.google.android.m4b.maps.bu.a_2.a() : this.area);
        }
        this.unknownFields.writeTo(output);
    }

    @Override
    public final int getSerializedSize() {
        // -1 means not yet computed; the first result is cached in memoizedSerializedSize and
        // reused.
        int size = this.memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        // This must count exactly what writeTo writes, including the null-area substitute, or the
        // size will not match the bytes.
        if ((this.bitField0 & 1) == 1) {
            // Example: label "ab" costs 1 tag byte + 1 length byte + 2 UTF-8 bytes = 4.
            size += CodedOutputStream.computeStringSize(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            size += CodedOutputStream.computeMessageSize(2, this.area == null ? com.google.android.m4b.maps.bu.a_2.a() : this.area);
        }
        size += this.unknownFields.getSerializedSize();
        this.memoizedSerializedSize = size;
        return size;
    }
}
