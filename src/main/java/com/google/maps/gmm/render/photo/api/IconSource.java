package com.google.maps.gmm.render.photo.api;

import com.google.android.m4b.maps.bw.aa;
import com.google.android.m4b.maps.bw.ak;
import com.google.android.m4b.maps.bw.at;
import com.google.android.m4b.maps.bw.aw;
import com.google.android.m4b.maps.bw.q;
import com.google.android.m4b.maps.bw.u;

import java.io.IOException;

/**
 * Message with label as field 1 (bit 1) and iconId as field 2 (bit 2).
 */
public final class IconSource extends aa<IconSource, IconSource.Builder> implements at {
    private static final IconSource DEFAULT_INSTANCE = new IconSource();
    private static volatile aw<IconSource> PARSER = null;
    private int bitField0;
    private long iconId;
    private String label = "";

    public static final class Builder extends com.google.android.m4b.maps.bw.aa.a_2<IconSource, Builder> implements at {
        private Builder() {
            super(IconSource.DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }
    }

    static {
        DEFAULT_INSTANCE.w();
    }

    private IconSource() {
    }

    @Override
    protected final Object a(g method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1:
                IconSource other = (IconSource) arg1;
                // Each side's value is passed with its own presence bit, so an unset field is
                // distinguishable from a default value.
                boolean hasLabel = (this.bitField0 & 1) == 1;
                String str = this.label;
                boolean otherHasLabel = (other.bitField0 & 1) == 1;
                this.label = ((h) arg0).a(hasLabel, str, otherHasLabel, other.label);
                boolean hasIconId = (this.bitField0 & 2) == 2;
                this.iconId = ((h) arg0).a(hasIconId, this.iconId, (other.bitField0 & 2) == 2, other.iconId);
                // Presence bits are unioned only for the f.a visitor. Other visitors leave
                // bitField0 as it is.
                if (arg0 == f.a) {
                    this.bitField0 |= other.bitField0;
                }
                return this;
            case 2:
                q input = (q) arg0;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input.a();
                        // 10 is (1 << 3) | 2, a length-delimited label. 16 is (2 << 3) | 0, a
                        // varint iconId. 0 ends the input.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                String s = input.j();
                                this.bitField0 |= 1;
                                this.label = s;
                                break;
                            case 16:
                                this.bitField0 |= 2;
                                this.iconId = input.e();
                                break;
                            default:
                                if (a(tag, input)) {
                                    break;
                                }
                                done = true;
                                break;
                        }
                    } catch (ak e) {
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
                return new IconSource();
            case 5:
                return new Builder((byte) 0);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                // The volatile field and the second check under the lock let concurrent first
                // calls share one parser.
                if (PARSER == null) {
                    synchronized (IconSource.class) {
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
        // Only fields whose bit is set are written. An iconId of 0 is still written if bit 2 is
        // set.
        if ((this.bitField0 & 1) == 1) {
            output.a(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            output.a(2, this.iconId);
        }
        this.c_3.a(output);
    }

    @Override
    public final int b() {
        int size = this.d_3;
        // -1 marks the size as not yet computed. Otherwise the cached value is returned as is.
        if (size != -1) {
            return size;
        }
        size = 0;
        // The fields counted here must be the same ones a(u) writes, or the size and the bytes
        // disagree.
        if ((this.bitField0 & 1) == 1) {
            size = 0 + u.b(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            size += u.c(2, this.iconId);
        }
        size += this.c_3.e();
        this.d_3 = size;
        return size;
    }
}
