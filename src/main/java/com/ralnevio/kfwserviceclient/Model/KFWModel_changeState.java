/*
 * Groups the three Android views of one step in a status display: its title text, its status
 * marker image and the connecting line image to the previous step. The holder only keeps
 * references to these views; it creates, inflates and updates none of them.
 */
package com.ralnevio.kfwserviceclient.Model;

import android.widget.ImageView;
import android.widget.TextView;

public class KFWModel_changeState {
    /** 显示title */
    private TextView textTitle;
    /** 显示状态状态标识 */
    private ImageView imageView_main;
    /** 显示上一条状态标识线 */
    private ImageView imageView_line;

    public TextView getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(TextView textTitle) {
        this.textTitle = textTitle;
    }

    public ImageView getImageView_main() {
        return imageView_main;
    }

    public void setImageView_main(ImageView imageView_main) {
        this.imageView_main = imageView_main;
    }

    public ImageView getImageView_line() {
        return imageView_line;
    }

    public void setImageView_line(ImageView imageView_line) {
        this.imageView_line = imageView_line;
    }
}
