// Stand-in for the Appsee SDK's StorageMode: where the SDK keeps its own logs.
package com.appsee;

enum StorageMode {
    NONE, FILE
}
