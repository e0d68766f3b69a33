/*
 * Holds one identifier of any type T in a public final field.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

public class PropertyId<T> {

    public final T id;

    public PropertyId(T id) {
        this.id = id;
    }
}
