package com.ralnevio.kfwserviceclient.Lib.photoselector.model;

import java.io.Serializable;

/**
 * 一张照片：原图路径
 */
public class PhotoModel implements Serializable {

    private String originalPath;

    public PhotoModel() {
    }

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
