// Stands in for the core SDK's cloud record of a device: its settings and NFC records.
package com.estimote.coresdk.cloud.model;

import java.util.List;

public class Device {
    public static class Settings {
        public GeneralSettings generalSettings;
    }

    public static class GeneralSettings {
        public List<NdefRecord> nfcRecords;
    }

    public static class NdefRecord {
        public NfcRecordType type;
        public String data;
    }
}
