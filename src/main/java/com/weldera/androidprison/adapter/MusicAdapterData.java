/*
 * Holds one music entry: a name, which the adapter uses to match the selection, and a type.
 */
package com.weldera.androidprison.adapter;

public class MusicAdapterData {
    public String name;
    public int type;

    public MusicAdapterData(String name,int type) {
        this.name = name;
        this.type = type;
    }
}
