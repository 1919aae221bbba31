package com.google.maps.gmm.render.photo.api;

import com.google.android.m4b.maps.bw.aa;
import com.google.android.m4b.maps.bw.ak;
import com.google.android.m4b.maps.bw.at;
import com.google.android.m4b.maps.bw.aw;
import com.google.android.m4b.maps.bw.q;
import com.google.android.m4b.maps.bw.u;
import com.google.android.m4b.maps.bw.w;

import java.io.IOException;

/**
 * Message with two optional fields: label is field 1 and area is field 2. Bits 1 and 2 of
 * bitField0 record which of them were set.
 */
public final class AreaConnectivityRequest extends aa<AreaConnectivityRequest, AreaConnectivityRequest.Builder> implements at {
    private static final AreaConnectivityRequest DEFAULT_INSTANCE = new AreaConnectivityRequest();
    private static volatile aw<AreaConnectivityRequest> PARSER = null;
    private int bitField0;
    private com.google.android.m4b.maps.bu.a_2 area;
    private String label = "";

    public static final class Builder extends com.google.android.m4b.maps.bw.aa.a_2<AreaConnectivityRequest, Builder> implements at {
        private Builder() {
            super(AreaConnectivityRequest.DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }
    }

    static {
        DEFAULT_INSTANCE.w();
    }

    private AreaConnectivityRequest() {
    }

    @Override
    protected final Object a(g method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1:
                AreaConnectivityRequest other = (AreaConnectivityRequest) arg1;
                // Each label is passed together with its own presence bit, not just its value.
                boolean hasLabel = (this.bitField0 & 1) == 1;
                String str = this.label;
                boolean otherHasLabel = (other.bitField0 & 1) == 1;
                this.label = ((h) arg0).a(hasLabel, str, otherHasLabel, other.label);
                this.area = ((h) arg0).a(this.area, other.area);
                // Presence bits are unioned only for the f.a visitor. Any other visitor leaves
                // bitField0 unchanged.
                if (arg0 == f.a) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            case 2:
                q input = (q) arg0;
                w extensionRegistry = (w) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.a();
                        // A tag packs the field number and the wire type. 10 is (1 << 3) | 2 and
                        // 18 is (2 << 3) | 2, both length-delimited. Tag 0 ends the input.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                String s = input.j();
                                this.bitField0 |= 1;
                                this.label = s;
                                break;
                            case 18:
                                com.google.android.m4b.maps.bu.a_2.a_3 builder = null;
                                // If area was already read, the earlier value goes into a builder
                                // before the new one. The builder's result then becomes area, not
                                // the newly read message alone.
                                if ((this.bitField0 & 2) == 2) {
                                    aa subMessage = this.area;
                                    aa.a_2 subBuilder = (aa.a_2) subMessage.a(g.NEW_BUILDER, null, null);
                                    subBuilder.a(subMessage);
                                    builder = (com.google.android.m4b.maps.bu.a_2.a_3) subBuilder;
                                }
                                this.area = input.a(com.google.android.m4b.maps.bu.a_2.a(), extensionRegistry);
                                if (builder != null) {
                                    builder.a(this.area);
                                    this.area = (com.google.android.m4b.maps.bu.a_2) builder.d();
                                }
                                this.bitField0 |= 2;
                                break;
                            default:
                                if (a(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (ak e) {
                        // Both kinds of failure are rethrown unchecked. An IOException is wrapped
                        // in ak first.
                        throw new RuntimeException(e.a(this));
                    } catch (IOException ioException) {
                        throw new RuntimeException(new ak(ioException.getMessage()).a(this));
                    }
                }
                // after parsing, the default instance is returned
                return DEFAULT_INSTANCE;
            case 3:
                return null;
            case 4:
                return new AreaConnectivityRequest();
            case 5:
                return new Builder((byte) 0);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                // PARSER is volatile and is checked again under the class lock, so concurrent
                // first calls create only one parser.
                if (PARSER == null) {
                    synchronized (AreaConnectivityRequest.class) {
                        if (PARSER == null) {
                            PARSER = new com.google.android.m4b.maps.bw.d<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public final void a(u output) throws IOException {
        // A field is written only when its bit is set, whatever its value.
        if ((this.bitField0 & 1) == 1) {
            output.a(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            // If bit 2 is set but area is null, the instance from bu.a_2.a() is written in its
            // place.
            output.a(2, this.area == null ? com.google.android.m4b.maps.bu.a_2.a() : this.area);
        }
        this.c_3.a(output);
    }

    @Override
    public final int b() {
        // -1 means the size is not yet computed. Any other cached value is returned without
        // counting the fields again.
        int size = this.d_3;
        if (size != -1) {
            return size;
        }
        size = 0;
        // This must count exactly what a(u) writes, including the null-area substitute, or the
        // size will not match the bytes.
        if ((this.bitField0 & 1) == 1) {
            size = 0 + u.b(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            size += u.b(2, this.area == null ? com.google.android.m4b.maps.bu.a_2.a() : this.area);
        }
        size += this.c_3.e();
        this.d_3 = size;
        return size;
    }
}
