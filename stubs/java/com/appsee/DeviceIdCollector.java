// Stand-in for the Appsee SDK's DeviceIdCollector: writes the device's build details into a text.
package com.appsee;

class DeviceIdCollector implements Task {
    final StringBuilder out;

    DeviceIdCollector(StringBuilder out) {
        this.out = out;
    }

    @Override
    public void execute() throws Exception {
        out.append(DeviceInfo.getBuildInfo().toString());
    }
}
