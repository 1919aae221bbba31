package com.google.maps.gmm.render.photo.api;

import com.google.android.m4b.maps.bw.aa;
import com.google.android.m4b.maps.bw.ak;
import com.google.android.m4b.maps.bw.at;
import com.google.android.m4b.maps.bw.aw;
import com.google.android.m4b.maps.bw.q;
import com.google.android.m4b.maps.bw.u;

import java.io.IOException;

/**
 * Message with label as field 1 (bit 1) and scale as field 2 (bit 2).
 */
public final class Text extends aa<Text, Text.Builder> implements at {
    private static final Text DEFAULT_INSTANCE = new Text();
    private static volatile aw<Text> PARSER = null;
    private int bitField0;
    private String label = "";
    private float scale;

    public static final class Builder extends com.google.android.m4b.maps.bw.aa.a_2<Text, Builder> implements at {
        private Builder() {
            super(Text.DEFAULT_INSTANCE);
        }

        Builder(byte b) {
            this();
        }
    }

    static {
        DEFAULT_INSTANCE.w();
    }

    private Text() {
    }

    @Override
    protected final Object a(g method, Object arg0, Object arg1) {
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1:
                Text other = (Text) arg1;
                // The presence bits go to the visitor with the values, so an unset scale differs
                // from a scale of 0.
                boolean hasLabel = (this.bitField0 & 1) == 1;
                String str = this.label;
                boolean otherHasLabel = (other.bitField0 & 1) == 1;
                this.label = ((h) arg0).a(hasLabel, str, otherHasLabel, other.label);
                boolean hasScale = (this.bitField0 & 2) == 2;
                this.scale = ((h) arg0).a(hasScale, this.scale, (other.bitField0 & 2) == 2, other.scale);
                // Presence bits are unioned only for the f.a visitor. Any other visitor keeps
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
                        // 10 is (1 << 3) | 2, a length-delimited label. 21 is (2 << 3) | 5, a
                        // four-byte fixed scale. 0 ends the input.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10:
                                String s = input.j();
                                this.bitField0 |= 1;
                                this.label = s;
                                break;
                            case 21:
                                this.bitField0 |= 2;
                                this.scale = input.c();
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
                return new Text();
            case 5:
                return new Builder((byte) 0);
            case 6:
                return DEFAULT_INSTANCE;
            case 7:
                // The volatile field and the second check under the class lock give all callers
                // one shared parser.
                if (PARSER == null) {
                    synchronized (Text.class) {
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
        // A field is written only if its bit is set, so a set scale of 0.0 is still written.
        if ((this.bitField0 & 1) == 1) {
            output.a(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            output.a(2, this.scale);
        }
        this.c_3.a(output);
    }

    @Override
    public final int b() {
        int size = this.d_3;
        // -1 means not yet computed. Any other value is reused without counting the fields again.
        if (size != -1) {
            return size;
        }
        size = 0;
        // This must count the same fields that a(u) writes, or the reported size will not match
        // the output.
        if ((this.bitField0 & 1) == 1) {
            size = 0 + u.b(1, this.label);
        }
        if ((this.bitField0 & 2) == 2) {
            size += u.b(2, this.scale);
        }
        size += this.c_3.e();
        this.d_3 = size;
        return size;
    }
}
