package com.dalvito.maizhuanbao.bean;

/**
 * A Bluetooth printer as Unity sees it.
 */
public class Device {

    private String name;
    private String address;

    public Device(String name, String address) {
        this.name = name;
        this.address = address;
    }

    /**
     * "name,address", the form of the connected printer's answer too.
     */
    @Override
    public String toString() {
        return name + "," + address;
    }
}
