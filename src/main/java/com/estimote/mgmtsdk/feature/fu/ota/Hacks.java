/*
 * Reaches into private fields of BeaconConnection by reflection. Two methods read its
 * noCloudConnection field, one of them returning that object's blueRock, and one sets its boolean
 * disableSavingBeaconSettingsToCloudAfterConnect field to true. Any reflective failure is rethrown
 * as a RuntimeException.
 */
package com.estimote.mgmtsdk.feature.fu.ota;

import com.estimote.coresdk.connection.bluerock.BlueRock;
import com.estimote.mgmtsdk.connection.api.BeaconConnection;

import java.lang.reflect.Field;

class Hacks {

  public static BlueRock extractBlueRockFromConnection(BeaconConnection connection) {
    try {
      // getDeclaredField searches only the runtime class of the connection, not its superclasses,
      // so an instance of a subclass would fail here.
      Field field = connection.getClass().getDeclaredField("noCloudConnection");
      field.setAccessible(true);
      BeaconNoCloudConnection noCloudConnection = (BeaconNoCloudConnection) field.get(connection);
      return noCloudConnection.blueRock;
    } catch (Exception e) {
      throw new RuntimeException("Cannot find underlying Bluetooth device handler", e);
    }
  }

  public static BeaconNoCloudConnection extractNoCloudConnection(BeaconConnection connection) {
    try {
      Field field = connection.getClass().getDeclaredField("noCloudConnection");
      field.setAccessible(true);
      return (BeaconNoCloudConnection) field.get(connection);
    } catch (Exception e) {
      throw new RuntimeException("Cannot find underlying connection handler", e);
    }
  }

  public static void disableSavingBeaconSettingsToCloudAfterConnect(BeaconConnection connection) {
    try {
      Field field = connection.getClass().getDeclaredField("disableSavingBeaconSettingsToCloudAfterConnect");
      field.setAccessible(true);
      field.setBoolean(connection, true);
    } catch (Exception e) {
      throw new RuntimeException("Cannot change cloud saving settings");
    }
  }

}
