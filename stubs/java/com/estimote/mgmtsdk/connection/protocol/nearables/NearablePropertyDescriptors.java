// Stands in for the management SDK's settings that a nearable offers: none are offered here.
package com.estimote.mgmtsdk.connection.protocol.nearables;

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public final class NearablePropertyDescriptors {
    private NearablePropertyDescriptors() {}

    public static final List<PropertyDescriptor> propertyDescriptorList = new ArrayList<>();
}
