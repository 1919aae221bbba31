// Stand-in for the Maps SDK's area message (bu.a_2), field 2 of AreaConnectivityRequest. Its fields are
// unknown here, so all of them are kept as unknown fields and written back as read.
package com.google.android.m4b.maps.bu;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

public final class a_2 extends GeneratedMessageLite<a_2, a_2.a_3> implements MessageLiteOrBuilder {
    private static final a_2 DEFAULT_INSTANCE = new a_2();

    public static final class a_3 extends GeneratedMessageLite.Builder<a_2, a_3> implements MessageLiteOrBuilder {
        private a_3() {
            super(DEFAULT_INSTANCE);
        }
    }

    public static a_2 a() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case VISIT:
                return this;
            case MERGE_FROM_STREAM:
                try {
                    CodedInputStream input = (CodedInputStream) arg0;
                    for (int tag = input.readTag(); tag != 0 && parseUnknownField(tag, input); tag = input.readTag()) {
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new a_2();
            case NEW_BUILDER:
                return new a_3();
            case GET_PARSER:
                return new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void writeTo(CodedOutputStream output) throws IOException {
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        return unknownFields.getSerializedSize();
    }
}
