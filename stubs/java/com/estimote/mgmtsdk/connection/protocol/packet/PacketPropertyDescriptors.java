// Stands in for the management SDK's settings that a packet-protocol device offers: none are offered here.
package com.estimote.mgmtsdk.connection.protocol.packet;

import com.estimote.mgmtsdk.feature.settings.mapping.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;

public final class PacketPropertyDescriptors {
    private PacketPropertyDescriptors() {}

    public static final List<PropertyDescriptor> propertyDescriptorList = new ArrayList<>();
}
