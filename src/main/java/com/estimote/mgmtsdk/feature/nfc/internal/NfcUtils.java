/*
 * Converts between the platform NDEF types, the byte layout stored in device registers, and the
 * cloud settings model. Register data is a run of NDEF records whose headers carry no
 * message-begin or message-end flags; to parse it, toNdefMessage surrounds it with two prebuilt
 * records that carry those flags and drops them after parsing. Parsed records are then sorted into
 * application, URI or unknown wrappers by discoverRecord. Separate helpers copy records to and
 * from Device.Settings, where only application and URI records have a data form.
 */
package com.estimote.mgmtsdk.feature.nfc.internal;

import android.annotation.TargetApi;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.os.Build;

import com.estimote.coresdk.cloud.model.Device;
import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefMessage;
import com.estimote.mgmtsdk.feature.nfc.EstimoteNdefRecord;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) public class NfcUtils {

  /**
   * Bits of the NDEF record header byte: message begin, message end, ID-length present, short
   * record; the low three bits hold the TNF.
   */
  private static final byte FLAG_MB = (byte) 0x80;
  private static final byte FLAG_ME = (byte) 0x40;
  private static final byte FLAG_IL = (byte) 0x08;
  private static final byte FLAG_SR = (byte) 0x10;
  /**
   * Short-record external-type records laid out as header, type length, payload length, type,
   * payload; the begin one has the MB flag and the end one the ME flag, so parsing begin + data +
   * end sees a complete message.
   */
  private static final byte[] fakeBeginRecord;
  private static final byte[] fakeEndRecord;

  static {
    String fakeRecordType = "android.com:pkg";
    String fakeRecordPayload = "com.dummy.record";

    byte[] type = fakeRecordType.getBytes();
    byte[] payload = fakeRecordPayload.getBytes();

    // Three bytes cover header, type length and a one-byte payload length, which the SR flag
    // allows; there is no ID field.
    ByteBuffer beginRecordBuffer = ByteBuffer.allocate(3 + type.length + payload.length);
    ByteBuffer endRecordBuffer = ByteBuffer.allocate(3 + type.length + payload.length);

    byte header;
    byte MB_SR_ME_TNF = 0;
    MB_SR_ME_TNF |= FLAG_SR;
    MB_SR_ME_TNF |= NdefRecord.TNF_EXTERNAL_TYPE;

    header = (byte) (MB_SR_ME_TNF | FLAG_MB);
    beginRecordBuffer.put(header);
    header = (byte) (MB_SR_ME_TNF | FLAG_ME);
    endRecordBuffer.put(header);

    byte nType = (byte) type.length;
    beginRecordBuffer.put(nType);
    endRecordBuffer.put(nType);

    byte nPayload = (byte) payload.length;

    beginRecordBuffer.put(nPayload);
    endRecordBuffer.put(nPayload);

    beginRecordBuffer.put(type);
    endRecordBuffer.put(type);

    beginRecordBuffer.put(payload);
    endRecordBuffer.put(payload);

    fakeBeginRecord = beginRecordBuffer.array();
    fakeEndRecord = endRecordBuffer.array();
  }

  /**
   * Throws IllegalArgumentException when the serialized length exceeds maxPayloadSize; an equal
   * length is accepted.
   */
  public static byte[] wrapNdefMessage(NdefMessage ndefMessage, int maxPayloadSize) {
    int ndefMessageSize = ndefMessage.getByteArrayLength();

    if (ndefMessageSize > maxPayloadSize) {
      throw new IllegalArgumentException(
          "NdefMessage size must be less than " + maxPayloadSize + " bytes. Use validate() to validate "
              + "entered value.");
    }

    NdefRecord[] ndefRecords = ndefMessage.getRecords();
    // The buffer is sized to the platform's serialized length, and each record below is written
    // with the same short-record and ID rules, differing only in the cleared MB and ME bits.
    ByteBuffer buffer = ByteBuffer.allocate(ndefMessageSize);
    for (int i = 0; i < ndefRecords.length; i++) {
      writeRecordToByteBuffer(ndefRecords[i], buffer);
    }
    return buffer.array();
  }

  /**
   * Reverse of wrapNdefMessage: wrap the data in the fake records, parse, then drop them. Returns
   * null if the bytes do not parse or hold no records.
   */
  public static NdefMessage toNdefMessage(byte[] data) {
    ByteBuffer buffer =
        ByteBuffer.allocate(fakeBeginRecord.length + data.length + fakeEndRecord.length);
    buffer.put(fakeBeginRecord);
    buffer.put(data);
    buffer.put(fakeEndRecord);

    NdefMessage ndefMessage = null;
    try {
      ndefMessage = new NdefMessage(buffer.array());
      // Drops the first and last parsed records, which are the fake begin and end records; e.g.
      // data holding two records parses to four, and indices 1 and 2 remain.
      NdefRecord[] ndefRecords = Arrays.copyOfRange(ndefMessage.getRecords(), 1, ndefMessage.getRecords().length - 1);
      ndefMessage = ndefRecords.length > 0 ? new NdefMessage(ndefRecords) : null;
    } catch (FormatException e) {
      e.printStackTrace();
    }

    return ndefMessage;
  }

  private static void writeRecordToByteBuffer(NdefRecord ndefRecord, ByteBuffer buffer) {
    // Short-record form, with a one-byte payload length, applies when the payload is under 256
    // bytes; otherwise a four-byte length follows. The ID length byte is written only when there
    // is an ID, matching the IL flag.
    boolean sr = ndefRecord.getPayload().length < 256;
    boolean il = ndefRecord.getId().length > 0;
    // MB and ME are left clear on every record; toNdefMessage supplies them when parsing back.
    byte MB_SR_ME_TNF = (byte) 0x00;
    MB_SR_ME_TNF |= sr ? FLAG_SR : (byte) 0x00;
    MB_SR_ME_TNF |= il ? FLAG_IL : 0x00;
    // The TNF occupies the low three bits, below all the flag bits.
    MB_SR_ME_TNF |= ndefRecord.getTnf();
    buffer.put(MB_SR_ME_TNF);
    buffer.put((byte) ndefRecord.getType().length);
    if (sr) {
      buffer.put((byte) ndefRecord.getPayload().length);
    } else {
      // ByteBuffer writes the int big-endian, the byte order NDEF uses for the long payload
      // length.
      buffer.putInt(ndefRecord.getPayload().length);
    }
    if (il) {
      buffer.put((byte) ndefRecord.getId().length);
    }
    buffer.put(ndefRecord.getType());
    buffer.put(ndefRecord.getId());
    buffer.put(ndefRecord.getPayload());
  }

  /**
   * Converts each record in order through discoverRecord; a null message yields an empty array for
   * the constructor.
   */
  public static EstimoteNdefMessage toEstimoteNdefMessage(NdefMessage ndefMessage) {
    EstimoteNdefRecord[] estimoteNdefRecords;
    if (ndefMessage != null) {
      estimoteNdefRecords = new EstimoteNdefRecord[ndefMessage.getRecords().length];
      for (int i = 0; i < ndefMessage.getRecords().length; i++) {
        NdefRecord ndefRecord = ndefMessage.getRecords()[i];
        estimoteNdefRecords[i] = discoverRecord(ndefRecord);
      }
    } else {
      estimoteNdefRecords = new EstimoteNdefRecord[0];

    }
    return new EstimoteNdefMessage(estimoteNdefRecords);
  }

  /**
   * Classifies by TNF and then by the type bytes, read as a string in the platform charset.
   */
  public static EstimoteNdefRecord discoverRecord(NdefRecord ndefRecord) {
    EstimoteNdefRecord estimoteNdefRecord;
    switch (ndefRecord.getTnf()) {
      // An external-type record with type android.com:pkg is an application record whose payload
      // is the package name; other external types fall into the URI check below.
      case NdefRecord.TNF_EXTERNAL_TYPE:
        if (new String(ndefRecord.getType()).equals("android.com:pkg")) {
          estimoteNdefRecord = new EstimoteNdefApplicationRecord(new String(ndefRecord.getPayload()));
          break;
        }
        // falls through to the next case
      case NdefRecord.TNF_WELL_KNOWN:
        // Only a type equal to RTD_URI becomes a URI record, rebuilt from toUri(); the new wrapper
        // builds a fresh NdefRecord from that string.
        if (new String(ndefRecord.getType()).equals(new String(NdefRecord.RTD_URI))) {
          estimoteNdefRecord = new EstimoteNdefUriRecord(ndefRecord.toUri().toString());
          break;
        }
        // falls through to default
      default:
        // Anything else keeps its original NdefRecord, tagged UNKNOWN.
        estimoteNdefRecord = new EstimoteNdefUnknownRecord(NfcRecordType.UNKNOWN, ndefRecord);
    }
    return estimoteNdefRecord;
  }

  // NFC record conversion methods
  public static EstimoteNdefMessage readNdefMessageFromSettings(Device.Settings settings) {
    EstimoteNdefMessage estimoteNdefMessage;
    // Returns null when the settings list is empty; cloud records of types other than
    // ANDROID_PACKAGE or URI are skipped, since createNdefRecordFromCloudModel returns null for
    // them.
    if (settings.generalSettings.nfcRecords.size() != 0) {
      List<EstimoteNdefRecord> estimoteNdefRecords =
          new LinkedList<EstimoteNdefRecord>();
      for (Device.NdefRecord ndefRecord : settings.generalSettings.nfcRecords) {
        EstimoteNdefRecord estimoteNdefRecord = createNdefRecordFromCloudModel(ndefRecord);
        if (estimoteNdefRecord != null) {
          estimoteNdefRecords.add(estimoteNdefRecord);
        }
      }

      estimoteNdefMessage = new EstimoteNdefMessage(
          estimoteNdefRecords.toArray(new EstimoteNdefRecord[estimoteNdefRecords.size()]));

    } else {
      estimoteNdefMessage = null;
    }

    return estimoteNdefMessage;
  }

  /**
   * Creates missing generalSettings and nfcRecords containers, then appends one cloud record per
   * message record; entries already in the list are kept, and a null message leaves the list as it
   * is. The message argument is cast to EstimoteNdefMessage.
   */
  public static void writeNdefMessageToSettings(Device.Settings settingsToUpdate,
      Object ndefMessage) {
    if (settingsToUpdate.generalSettings == null) {
      settingsToUpdate.generalSettings = new Device.GeneralSettings();
    }
    if (settingsToUpdate.generalSettings.nfcRecords == null) {
      settingsToUpdate.generalSettings.nfcRecords = new LinkedList<>();
    }

    if (ndefMessage != null) {
      EstimoteNdefMessage nfcMessage = (EstimoteNdefMessage) ndefMessage;
      for (EstimoteNdefRecord estimoteNdefRecord : nfcMessage.getRecords()) {
        Device.NdefRecord cloudRecordModel = createCloudModelFromNdefRecord(estimoteNdefRecord);
        settingsToUpdate.generalSettings.nfcRecords.add(cloudRecordModel);
      }
    }
  }

  /**
   * Returns bytes from n*size up to min(length, (n+1)*size), end exclusive; e.g. 50 bytes, size
   * 16, chunk 3 gives bytes 48 and 49, a 2-byte chunk.
   */
  public static byte[] getChunkFromData(byte[] data, int numberOfChunk, int chunkSize) {
    int startPosition = numberOfChunk * chunkSize;
    int endPosition = Math.min(data.length, startPosition + chunkSize);
    return Arrays.copyOfRange(data, startPosition, endPosition);
  }

  private static EstimoteNdefRecord createNdefRecordFromCloudModel(Device.NdefRecord modelRecord) {
    EstimoteNdefRecord estimoteNdefRecord = null;
    // Builds new wrappers from the stored string, so the resulting NdefRecords are freshly
    // encoded; any other type maps to null.
    switch (modelRecord.type) {
      case ANDROID_PACKAGE:
        estimoteNdefRecord = EstimoteNdefRecord.createApplicationRecord(modelRecord.data);
        break;
      case URI:
        estimoteNdefRecord = EstimoteNdefRecord.createUriRecord(modelRecord.data);
        break;
      default:
        estimoteNdefRecord = null;
        break;
    }
    return estimoteNdefRecord;
  }

  private static Device.NdefRecord createCloudModelFromNdefRecord(EstimoteNdefRecord estimoteNdefRecord) {
    Device.NdefRecord cloudNdefRecord = new Device.NdefRecord();

    // The tag is copied as is; records that are neither application nor URI wrappers, such as
    // unknown ones, get an empty data string.
    cloudNdefRecord.type = estimoteNdefRecord.getRecordType();
    if (estimoteNdefRecord instanceof EstimoteNdefApplicationRecord) {
      cloudNdefRecord.data = ((EstimoteNdefApplicationRecord) estimoteNdefRecord).getPackageName();
    } else if (estimoteNdefRecord instanceof EstimoteNdefUriRecord) {
      cloudNdefRecord.data = ((EstimoteNdefUriRecord) estimoteNdefRecord).getUriString();
    } else {
      cloudNdefRecord.data = "";
    }
    return cloudNdefRecord;
  }
}
