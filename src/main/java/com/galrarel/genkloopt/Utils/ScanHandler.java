/*
 * Interface the sync screen uses to scan for nearby devices, list them by index with name and
 * address, and connect to one by index, with a flag choosing adem or loop handling.
 */
package com.galrarel.genkloopt.Utils;

public interface ScanHandler {

    /**
     * Scans for devices.
     */
    public void scan();

    /**
     * Returns the number of devices found
     */
    public int getDeviceCount();

    /**
     * Returns the Name of the device of given index
     */
    public String getDeviceName(int index);

    /**
     * Returns the Address of the device of given index
     */
    public String getDeviceAddress(int index);

    /**
     * Connects with the device of given index
     * true = adem
     * false = loop
     */
    public void connect(int index, boolean adem);


}
