// Stand-in for the AMap SDK's BitmapDescriptorFactory: wraps a bitmap; fromResource decodes it with the application's resources.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(application().getResources(), resId));
    }

    /** The SDK's own pin; the stand-in has no image for it. */
    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor(null);
    }

    // The SDK finds the application context itself; so does the stand-in.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
