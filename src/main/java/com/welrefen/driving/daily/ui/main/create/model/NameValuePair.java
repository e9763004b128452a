/*
 * Mutable String key/value pair; the no-argument constructor leaves both fields null until
 * assigned.
 */
package com.welrefen.driving.daily.ui.main.create.model;

/**
 * Name -> Value pair class.
 */
public final class NameValuePair {
    public String key;
    public String value;

    public NameValuePair() {
    }

    public NameValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
