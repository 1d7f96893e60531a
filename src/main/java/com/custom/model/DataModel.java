package com.custom.model;

import java.util.Objects;

public class DataModel {
    private String name;
    private String image;
    private String game_link;

    public DataModel(String name, String image, String game_link) {
        this.name = name;
        this.image = image;
        this.game_link = game_link;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getGame_link() {
        return game_link;
    }

    public void setGame_link(String game_link) {
        this.game_link = game_link;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataModel && Objects.equals(name, ((DataModel) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
