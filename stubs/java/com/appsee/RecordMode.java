// Stand-in for the Appsee SDK's RecordMode: the network the device records and uploads over.
package com.appsee;

enum RecordMode {
    UNDETERMINED, NOT_CONNECTED, MOBILE, WIFI, FULL
}
