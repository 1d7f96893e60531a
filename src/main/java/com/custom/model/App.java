package com.custom.model;

public class App {
    private String name;
    private String image;
    private String link;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
