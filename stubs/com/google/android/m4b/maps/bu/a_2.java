// Stand-in for the Maps SDK's area message (bu.a_2), field 2 of AreaConnectivityRequest. Its fields are
// unknown here, so all of them are kept as unknown fields and written back as read.
package com.google.android.m4b.maps.bu;

import com.google.android.m4b.maps.bw.aa;
import com.google.android.m4b.maps.bw.at;
import com.google.android.m4b.maps.bw.q;
import com.google.android.m4b.maps.bw.u;

import java.io.IOException;

public final class a_2 extends aa<a_2, a_2.a_3> implements at {
    // Inside this class a_2 names the builder inherited from aa, so this class is named in full.
    private static final com.google.android.m4b.maps.bu.a_2 DEFAULT_INSTANCE = new com.google.android.m4b.maps.bu.a_2();

    public static final class a_3 extends aa.a_2<com.google.android.m4b.maps.bu.a_2, a_3> implements at {
        private a_3() {
            super(DEFAULT_INSTANCE);
        }
    }

    public static com.google.android.m4b.maps.bu.a_2 a() {
        return DEFAULT_INSTANCE;
    }

    @Override
    protected Object a(g method, Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED:
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case VISIT:
                return this;
            case MERGE_FROM_STREAM:
                try {
                    for (int tag = ((q) arg0).a(); tag != 0 && a(tag, (q) arg0); tag = ((q) arg0).a()) {
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return DEFAULT_INSTANCE;
            case MAKE_IMMUTABLE:
                return null;
            case NEW_MUTABLE_INSTANCE:
                return new com.google.android.m4b.maps.bu.a_2();
            case NEW_BUILDER:
                return new a_3();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public void a(u output) {
        c_3.a(output);
    }

    @Override
    public int b() {
        return c_3.e();
    }
}
