/*
 * Holds the file path of one photo; being Serializable lets lists of these be put into Intent
 * extras, as the selector and preview screens do.
 */
package com.ralnevio.kfwserviceclient.Lib.photoselector.model;

import java.io.Serializable;

/**
 * 一张照片：原图路径
 */
public class PhotoModel implements Serializable {

    private String originalPath;

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
