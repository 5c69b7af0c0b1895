/*
 * Carries one picked file path; being Serializable lets a list of them fit in an Intent extra.
 */
package com.lc.baselib.media.bean;

import java.io.Serializable;

/**
 * A picked file.
 */
public class PhotoData implements Serializable {

    public String path;

    public PhotoData(String path) {
        this.path = path;
    }
}
