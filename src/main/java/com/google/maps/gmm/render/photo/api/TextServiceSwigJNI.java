/*
 * Declares the native calls TextService uses to create, connect and delete its native object;
 * class loading runs swig_module_init first.
 */
package com.google.maps.gmm.render.photo.api;

public class TextServiceSwigJNI {
    public static final native void TextService_director_connect(TextService textService, long cPtr, boolean cMemoryOwn, boolean weakGlobal);

    public static final native void delete_TextService(long cPtr);

    public static final native long new_Service();

    private static final native void swig_module_init();

    static {
        swig_module_init();
    }
}
