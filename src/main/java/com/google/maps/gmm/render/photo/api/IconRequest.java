/*
 * Declares an empty class with no fields and no methods.
 */
package com.google.maps.gmm.render.photo.api;

public class IconRequest {
}
