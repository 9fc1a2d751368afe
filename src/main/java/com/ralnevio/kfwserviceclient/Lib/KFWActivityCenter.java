/*
 * Keeps app-wide shared state in one instance that is created when the class loads and is reached
 * through getInstance(): the home activity, a list of photo models, an integer photo-taking state
 * and an order id, each read and written through plain getters and setters with no further logic.
 */
package com.ralnevio.kfwserviceclient.Lib;

import com.ralnevio.kfwserviceclient.Activity.KFWHomeActivity;
import com.ralnevio.kfwserviceclient.Lib.photoselector.model.PhotoModel;

import java.util.ArrayList;

public class KFWActivityCenter {
    /**
     * Created eagerly when the class loads, so getInstance() never returns null and every caller
     * shares the same fields.
     */
    private static KFWActivityCenter ourInstance = new KFWActivityCenter();
    private KFWHomeActivity main_activity;
    private ArrayList<PhotoModel> array_model;
    /**
     * Starts at 0; no other value has a meaning in this class, so callers decide what each number
     * stands for.
     */
    private int takephoto_state = 0;
    /**
     * Stays null until setOrder_id is called.
     */
    private String order_id = null;
    public static KFWActivityCenter getInstance() {
        return ourInstance;
    }

    public KFWHomeActivity getMain_activity() {
        return main_activity;
    }

    public void setMain_activity(KFWHomeActivity main_activity) {
        this.main_activity = main_activity;
    }

    public ArrayList<PhotoModel> getArray_model() {
        return array_model;
    }

    public void setArray_model(ArrayList<PhotoModel> array_model) {
        this.array_model = array_model;
    }

    public int getTakephoto_state() {
        return takephoto_state;
    }

    public void setTakephoto_state(int takephoto_state) {
        this.takephoto_state = takephoto_state;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

}
