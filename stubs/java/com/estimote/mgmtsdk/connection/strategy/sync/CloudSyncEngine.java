// Stands in for the management SDK's synchroniser of device settings with the Estimote Cloud.
package com.estimote.mgmtsdk.connection.strategy.sync;

public interface CloudSyncEngine {
}
