package com.custom.model;

public class StoreApp {
    private String pkg;
    private String name;
    private String image;

    public String getPkg() {
        return pkg;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
