// Stand-in for the protobuf-lite runtime's parser built on a default instance (DefaultInstanceBasedParser)
// in the Maps SDK.
package com.google.android.m4b.maps.bw;

public class d<T extends aa<T, ?>> implements aw<T> {
    private final T defaultInstance;

    public d(T defaultInstance) {
        this.defaultInstance = defaultInstance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T a(q input, w extensionRegistry) throws ak {
        T message = (T) defaultInstance.a(aa.g.NEW_MUTABLE_INSTANCE, null, null);
        try {
            message.a(aa.g.MERGE_FROM_STREAM, input, extensionRegistry);
        } catch (RuntimeException e) {
            // The messages rethrow parse errors wrapped; they leave here as they were.
            if (e.getCause() instanceof ak) {
                throw (ak) e.getCause();
            }
            throw e;
        }
        message.w();
        return message;
    }
}
