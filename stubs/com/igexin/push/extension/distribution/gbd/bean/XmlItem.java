package com.igexin.push.extension.distribution.gbd.bean;

/**
 * Stand-in for the push SDK's bean that XmlUtils fills: an id, a type and data.
 */
public class XmlItem {

    private int id;
    private String type;
    private String data;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
