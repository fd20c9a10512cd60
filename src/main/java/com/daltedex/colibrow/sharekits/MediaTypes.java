package com.daltedex.colibrow.sharekits;

import okhttp3.MediaType;

/**
 * Content types of uploads.
 */
public class MediaTypes {
    public static final MediaType IMAGE = MediaType.parse("image/png");
}
