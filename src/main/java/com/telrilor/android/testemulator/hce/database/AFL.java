/*
 * Decodes a hex string into a list of four-byte file locators and keeps the original hex beside
 * it. The constructor decodes the hex, walks the bytes four at a time and wraps each chunk in a
 * FileLocator, which callers then read through getFileLocators.
 */
package com.telrilor.android.testemulator.hce.database;

import codec.HexCodec;

import java.util.ArrayList;

/**
 * AFL (Application File Locator) data model object.
 */

public class AFL {
    private ArrayList<FileLocator> fileLocators = new ArrayList<>();
    private final String hex;

    public AFL(String hex) {
        this.hex = hex;

        byte[] data = HexCodec.toBytes(hex);

        // A byte count that is not a multiple of four leaves the list empty, and so does empty
        // input; for example, 8 bytes give two locators and 6 bytes give none.
        if (data.length % 4 == 0) {
            //iterate over the data in chunks of 4
            for (int i = 0; i < data.length; i = i + 4) {
                byte[] chunk = HexCodec.toBytes(HexCodec.toHex(data, i, i + 4));

                //add the File locator to the collection
                addFileLocator(new FileLocator(chunk));
            }
        }
    }

    private void addFileLocator(FileLocator fileLocator) {
        fileLocators.add(fileLocator);
    }

    public ArrayList<FileLocator> getFileLocators() {
        // Returns the list object itself, so any change the caller makes to it also changes this
        // AFL.
        return fileLocators;
    }

    public String getHex() {
        return hex;
    }

    @Override
    public String toString() {
        return "AFL{" +
                "fileLocators=" + fileLocators +
                ", hex='" + hex + '\'' +
                '}';
    }
}
