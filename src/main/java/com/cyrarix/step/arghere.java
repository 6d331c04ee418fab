package com.cyrarix.step;

public class arghere {

    static {
        System.loadLibrary("amdi7plus-lib"); // matches libxxx.so -> xxx
    }


    public static native String parseJsonAndFilter(String componentsJson);
    public static native String getMacAddress();
    public static native String getIV();
}
