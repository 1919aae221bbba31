// Stand-in for the protobuf-lite runtime's message base class (GeneratedMessageLite, 3.0 style) in the
// Maps SDK, with its dispatch methods g, field visitor h, merging visitor f and builder a_2.
package com.google.android.m4b.maps.bw;

import java.io.IOException;

public abstract class aa<M extends aa<M, B>, B extends aa.a_2<M, B>> {
    protected by c_3 = by.a;
    protected int d_3 = -1;

    protected abstract Object a(g method, Object arg0, Object arg1);

    /** The dispatch above for callers in other packages, which can't reach it through an aa reference. */
    public final Object a(g method, Object... args) {
        return a(method, args[0], args[1]);
    }

    public abstract void a(u output) throws IOException;

    public abstract int b();

    public final void w() {
        a(g.MAKE_IMMUTABLE, null, null);
    }

    /** Keeps a field the message does not know; false at the end of a group. */
    protected boolean a(int tag, q input) throws IOException {
        if ((tag & 7) == 4) {
            return false;
        }
        c_3 = c_3.a(input.b(tag));
        return true;
    }

    public enum g {
        IS_INITIALIZED, VISIT, MERGE_FROM_STREAM, MAKE_IMMUTABLE, NEW_MUTABLE_INSTANCE, NEW_BUILDER, GET_DEFAULT_INSTANCE, GET_PARSER
    }

    /** Visits each field of a message with the same field of another, with their presence bits. */
    public interface h {
        String a(boolean has, String value, boolean otherHas, String otherValue);

        float a(boolean has, float value, boolean otherHas, float otherValue);

        long a(boolean has, long value, boolean otherHas, long otherValue);

        <T extends at> T a(T value, T otherValue);
    }

    /** Merges: a field set in the other message replaces this one's; messages are merged. */
    public static final class f implements h {
        public static final h a = new f();

        @Override
        public String a(boolean has, String value, boolean otherHas, String otherValue) {
            return otherHas ? otherValue : value;
        }

        @Override
        public float a(boolean has, float value, boolean otherHas, float otherValue) {
            return otherHas ? otherValue : value;
        }

        @Override
        public long a(boolean has, long value, boolean otherHas, long otherValue) {
            return otherHas ? otherValue : value;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T extends at> T a(T value, T otherValue) {
            if (value == null || otherValue == null) {
                return value != null ? value : otherValue;
            }
            a_2 builder = (a_2) ((aa) value).a(g.NEW_BUILDER, null, null);
            return (T) builder.a((aa) value).a((aa) otherValue).d();
        }
    }

    public static class a_2<M extends aa<M, B>, B extends a_2<M, B>> {
        private final M instance;

        @SuppressWarnings("unchecked")
        protected a_2(M defaultInstance) {
            instance = (M) defaultInstance.a(g.NEW_MUTABLE_INSTANCE, null, null);
        }

        /** mergeFrom */
        @SuppressWarnings("unchecked")
        public B a(M other) {
            instance.a(g.VISIT, f.a, other);
            instance.c_3 = instance.c_3.a(other.c_3.bytes);
            return (B) this;
        }

        /** buildPartial */
        public M d() {
            instance.w();
            return instance;
        }
    }
}
