/*
 * Holds one app-wide Volley request queue and an image loader built on it, both created by init
 * and read through the two getters. init must run before either getter is used, or the getter
 * throws IllegalStateException. Calling init again replaces both objects with new ones.
 */
package com.soldavex.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyHelper {
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    public static void init(final Context context) {
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue,
        		  new ImageLoader.ImageCache() {
        		    // This LruCache does not override sizeOf, so the limit of 10 counts entries,
        		    // keyed by URL. Putting an eleventh bitmap evicts the least recently used one.
        		    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

        		    @Override
        		    public void putBitmap(String url, Bitmap bitmap) {
        		        cache.put(url, bitmap);
        		    }

        		    @Override
        		    public Bitmap getBitmap(String url) {
        		        return cache.get(url);
        		    }
        		});
    }
    
    public static RequestQueue getRequestQueue() {
    	if(requestQueue!=null) return requestQueue;
    	else throw new IllegalStateException("RequestQueue not initialized");
    }
    
    public static ImageLoader getImageLoader() {
    	if(imageLoader != null) return imageLoader;
    	else throw new IllegalStateException("ImageLoader not initialized");
    }
}
