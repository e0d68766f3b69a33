/*
 * Gson converters that map SDK model types to and from single JSON primitives, with one nested
 * class per type implementing both directions. Most of them delegate to the type's own fromString
 * or toString (or toHexString). The enum tables build a string-to-value map in a static
 * initializer and derive the reverse map from it, so the two directions stay in step. Unknown
 * input is handled differently from type to type: NearableMode throws, the other tables fall back
 * to a default value, and ConditionalBroadcasting falls back to OFF. Dates go through one shared
 * UTC formatter, with calls serialized by a lock.
 */
package com.estimote.coresdk.cloud.internal;

import com.estimote.coresdk.cloud.google.model.GoogleType;
import com.estimote.coresdk.cloud.model.BroadcastingPower;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.Color;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.cloud.model.MeshType;
import com.estimote.coresdk.cloud.model.NearableMode;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.cloud.model.NfcRecordType;
import com.estimote.coresdk.recognition.utils.DeviceId;
import com.estimote.coresdk.recognition.utils.MacAddress;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializationContext;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonDeserializer;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonElement;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonParseException;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonPrimitive;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSerializationContext;
import com.estimote.coresdk.repackaged.gson_v2_3_1.com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class GsonTypeAdapters {

  /**
   * Written in uppercase, so lowercase hex from UUID.toString is emitted as, for example, "E2C5…"
   * rather than "e2c5…". Reading uses UUID.fromString, which accepts either case, but malformed
   * text raises IllegalArgumentException instead of JsonParseException.
   */
  public static class UuidTypeAdapter implements JsonSerializer<UUID>, JsonDeserializer<UUID> {

    @Override
    public UUID deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      return UUID.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(UUID src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.toString().toUpperCase());
    }
  }

  /**
   * A round trip depends on EventType.fromString accepting the text that EventType.toString
   * produces.
   */
  public static class AnalyticsEventTypeAdapter
      implements JsonSerializer<EventType>, JsonDeserializer<EventType> {

    @Override
    public EventType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      return EventType.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(EventType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.toString());
    }
  }

  /**
   * Delegates both directions to MeshType, so its fromString and toString must agree on the JSON
   * text.
   */
  public static class MeshTypeAdapter
      implements JsonSerializer<MeshType>, JsonDeserializer<MeshType> {

    @Override
    public MeshType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      return MeshType.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(MeshType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.toString());
    }
  }

  /**
   * Example: "eddystone_eid" becomes EDDYSTONE_EID and is written back as "eddystone_eid". Unknown
   * text such as "foo" becomes TYPE_UNSPECIFIED and is re-serialized as "type_unspecified", so the
   * original string is not preserved.
   */
  public static class GoogleTypeAdapter
      implements JsonSerializer<GoogleType>, JsonDeserializer<GoogleType> {

    @Override
    public GoogleType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      return GoogleType.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(GoogleType src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(src.toString());
    }
  }

  /**
   * Delegates to NfcRecordType, so any handling of unknown record names is decided by
   * NfcRecordType.fromString.
   */
  public static class RecordTypeAdapter
      implements JsonSerializer<NfcRecordType>, JsonDeserializer<NfcRecordType> {

    @Override
    public NfcRecordType deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context)
        throws JsonParseException {
      return NfcRecordType.fromString(json.getAsString());
    }

    @Override
    public JsonElement serialize(NfcRecordType src, Type typeOfSrc,
        JsonSerializationContext context) {
      return new JsonPrimitive(src.toString());
    }
  }

  public static class DateTypeAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    /**
     * 'Z' is a literal character on both parse and format. Times are read and written in
     * UTC, e.g. "2016-05-04T10:20:30.123Z".
     */
    private static final DateFormat DATE_FORMAT =
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());

    static {
      // Because the pattern writes 'Z' as a literal instead of an offset, the formatter must run
      // in UTC. In any other zone, local times would be labelled as UTC.
      DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
        throws JsonParseException {
      try {
        // SimpleDateFormat keeps mutable parsing state, so parse and format both lock on the same
        // shared instance.
        synchronized (DATE_FORMAT) {
          // The pattern requires milliseconds, so "2016-05-04T10:20:30Z" fails at the missing '.'
          // and ends in the ParseException branch.
          return DATE_FORMAT.parse(json.getAsString());
        }
      } catch (ParseException e) {
        // Wrapping the exception lets Gson callers handle a bad date like any other JSON parse
        // error.
        throw new JsonParseException(e);
      }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
      synchronized (DATE_FORMAT) {
        return new JsonPrimitive(DATE_FORMAT.format(src));
      }
    }
  }

  /**
   * Written as the hex string from toHexString. Reading relies on DeviceId.fromString accepting
   * that same hex form.
   */
  public static class DeviceIdTypeAdapter implements JsonSerializer<DeviceId>,
      JsonDeserializer<DeviceId> {

    @Override public DeviceId deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      return DeviceId.fromString(json.getAsString());
    }

    @Override public JsonElement serialize(DeviceId src, Type typeOfSrc,
        JsonSerializationContext context) {
      return new JsonPrimitive(src.toHexString());
    }
  }

  /**
   * Same hex round trip as DeviceId, through MacAddress.toHexString and MacAddress.fromString.
   */
  public static class MacAddressTypeAdapter implements JsonSerializer<MacAddress>,
      JsonDeserializer<MacAddress> {

    @Override public MacAddress deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      return MacAddress.fromString(json.getAsString());
    }

    @Override public JsonElement serialize(MacAddress src, Type typeOfSrc,
        JsonSerializationContext context) {
      return new JsonPrimitive(src.toHexString());
    }
  }

  /**
   * The JSON names come from each NearableMode's own text field, so renaming that text changes the
   * wire format.
   */
  public static class NearableModeTypeAdapter implements JsonSerializer<NearableMode>,
      JsonDeserializer<NearableMode> {

    static final Map<String, NearableMode> stringToNearableModeMap;
    static final Map<NearableMode, String> nearableModeToString;

    static {
      Map<String, NearableMode> stringNearableModeHashMap = new HashMap<>();
      stringNearableModeHashMap.put(NearableMode.NEARABLE.text, NearableMode.NEARABLE);
      stringNearableModeHashMap.put(NearableMode.IBEACON.text, NearableMode.IBEACON);
      stringNearableModeHashMap.put(NearableMode.EDDYSTONE_URL.text, NearableMode.EDDYSTONE_URL);

      Map<NearableMode, String> nearableModeStringHashMap = new HashMap<>();
      // The reverse map is filled from the forward entries. If two strings ever mapped to the same
      // mode, the one visited last in HashMap order would win.
      for (String type : stringNearableModeHashMap.keySet()) {
        nearableModeStringHashMap.put(stringNearableModeHashMap.get(type), type);
      }
      // Both maps are static and shared by every adapter instance, so they are frozen once the
      // static initializer finishes.
      stringToNearableModeMap = Collections.unmodifiableMap(stringNearableModeHashMap);
      nearableModeToString = Collections.unmodifiableMap(nearableModeStringHashMap);
    }

    @Override
    public JsonElement serialize(NearableMode src, Type typeOfSrc,
        JsonSerializationContext context) {
      // Only the three modes put in the table have a JSON name.
      return (new JsonPrimitive(nearableModeToString.get(src)));
    }

    @Override
    public NearableMode deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // Unlike the other lookup adapters, an unrecognized mode stops deserialization with a
      // JsonParseException instead of falling back to a default.
      if (!stringToNearableModeMap.containsKey(json.getAsString())) {
        throw new JsonParseException("Unknown broadcasting scheme.");
      }
      return stringToNearableModeMap.get(json.getAsString());

    }

  }

  public static class BroadcastingSchemeTypeAdapter implements JsonSerializer<BroadcastingScheme>,
      JsonDeserializer<BroadcastingScheme> {

    static final Map<String, BroadcastingScheme> stringToBroadcastingScheme;
    static final Map<BroadcastingScheme, String> broadcastingSchemeToString;

    static {
      Map<String, BroadcastingScheme> stringBroadcastingSchemeHashMap = new HashMap<>();
      // The JSON name "estimote" differs from the enum name ESTIMOTE_DEFAULT. The wire names are
      // the map keys, not the enum names.
      stringBroadcastingSchemeHashMap.put("estimote", BroadcastingScheme.ESTIMOTE_DEFAULT);
      stringBroadcastingSchemeHashMap.put("eddystone_uid", BroadcastingScheme.EDDYSTONE_UID);
      stringBroadcastingSchemeHashMap.put("eddystone_url", BroadcastingScheme.EDDYSTONE_URL);

      Map<BroadcastingScheme, String> broadcastingSchemeStringHashMap = new HashMap<>();
      for (String type : stringBroadcastingSchemeHashMap.keySet()) {
        broadcastingSchemeStringHashMap.put(stringBroadcastingSchemeHashMap.get(type), type);
      }
      stringToBroadcastingScheme = Collections.unmodifiableMap(stringBroadcastingSchemeHashMap);
      broadcastingSchemeToString = Collections.unmodifiableMap(broadcastingSchemeStringHashMap);
    }

    @Override
    public JsonElement serialize(BroadcastingScheme src, Type typeOfSrc,
        JsonSerializationContext context) {
      return (new JsonPrimitive(broadcastingSchemeToString.get(src)));
    }

    @Override
    public BroadcastingScheme deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // Unknown or differently cased text, such as "ibeacon" or "Eddystone_UID", becomes
      // ESTIMOTE_DEFAULT and is later written back as "estimote".
      return stringToBroadcastingScheme.containsKey(json.getAsString())
          ? stringToBroadcastingScheme.get(json.getAsString())
          : BroadcastingScheme.ESTIMOTE_DEFAULT;
    }
  }

  public static class NearableCategoryTypeAdapter implements JsonSerializer<NearableType>,
      JsonDeserializer<NearableType> {

    static final Map<String, NearableType> stringToNearableType;
    static final Map<NearableType, String> nearableTypeToString;

    static {
      // The table has twelve lowercase names, and "unknown" maps to UNKNOWN so that the fallback
      // value also has a JSON form.
      Map<String, NearableType> stringNearableTypeHashMap = new HashMap<>();
      stringNearableTypeHashMap.put("all", NearableType.ALL);
      stringNearableTypeHashMap.put("dog", NearableType.DOG);
      stringNearableTypeHashMap.put("car", NearableType.CAR);
      stringNearableTypeHashMap.put("fridge", NearableType.FRIDGE);
      stringNearableTypeHashMap.put("bag", NearableType.BAG);
      stringNearableTypeHashMap.put("bike", NearableType.BIKE);
      stringNearableTypeHashMap.put("chair", NearableType.CHAIR);
      stringNearableTypeHashMap.put("bed", NearableType.BED);
      stringNearableTypeHashMap.put("door", NearableType.DOOR);
      stringNearableTypeHashMap.put("shoe", NearableType.SHOE);
      stringNearableTypeHashMap.put("generic", NearableType.GENERIC);
      stringNearableTypeHashMap.put("unknown", NearableType.UNKNOWN);

      Map<NearableType, String> nearableTypeStringHashMap = new HashMap<>();
      for (String type : stringNearableTypeHashMap.keySet()) {
        nearableTypeStringHashMap.put(stringNearableTypeHashMap.get(type), type);
      }
      stringToNearableType = Collections.unmodifiableMap(stringNearableTypeHashMap);
      nearableTypeToString = Collections.unmodifiableMap(nearableTypeStringHashMap);
    }

    @Override
    public JsonElement serialize(NearableType src, Type typeOfSrc,
        JsonSerializationContext context) {
      return new JsonPrimitive(nearableTypeToString.get(src));
    }

    @Override
    public NearableType deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // The lookup is case-sensitive, so "Dog" or any unlisted name becomes UNKNOWN and is
      // re-serialized as "unknown".
      return stringToNearableType.containsKey(json.getAsString())
          ? stringToNearableType.get(json.getAsString())
          : NearableType.UNKNOWN;
    }

  }

  public static class ColorTypeAdapter implements JsonSerializer<Color>, JsonDeserializer<Color> {

    static final Map<String, Color> stringToColor;
    static final Map<Color, String> colorToString;

    static {
      Map<String, Color> stringColorHashMap = new HashMap<>();
      // The JSON names are short forms of the enum names, for example "mint" for MINT_COCKTAIL and
      // "ice" for ICY_MARSHMALLOW.
      stringColorHashMap.put("mint", Color.MINT_COCKTAIL);
      stringColorHashMap.put("blueberry", Color.BLUEBERRY_PIE);
      stringColorHashMap.put("ice", Color.ICY_MARSHMALLOW);
      stringColorHashMap.put("beetroot", Color.SWEET_BEETROOT);
      stringColorHashMap.put("lemon", Color.LEMON_TART);
      stringColorHashMap.put("candy", Color.CANDY_FLOSS);
      stringColorHashMap.put("vanilla", Color.VANILLA_JELLO);
      stringColorHashMap.put("liquorice", Color.LIQUORICE_SWIRL);
      stringColorHashMap.put("white", Color.WHITE);
      stringColorHashMap.put("transparent", Color.TRANSPARENT);
      stringColorHashMap.put("unknown", Color.UNKNOWN);

      Map<Color, String> colorStringHashMap = new HashMap<>();
      for (String type : stringColorHashMap.keySet()) {
        colorStringHashMap.put(stringColorHashMap.get(type), type);
      }
      stringToColor = Collections.unmodifiableMap(stringColorHashMap);
      colorToString = Collections.unmodifiableMap(colorStringHashMap);
    }

    @Override
    public JsonElement serialize(Color src, Type typeOfSrc, JsonSerializationContext context) {
      return new JsonPrimitive(colorToString.get(src));
    }

    @Override
    public Color deserialize(JsonElement json, Type classOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // The input is lowercased before lookup, so "Mint" and "MINT" both give MINT_COCKTAIL.
      // Anything else gives UNKNOWN, and serialization always writes the lowercase key.
      return stringToColor.containsKey(json.getAsString().toLowerCase())
          ? stringToColor.get(json.getAsString().toLowerCase())
          : Color.UNKNOWN;
    }
  }

  public static class BroadcastingPowerTypeAdapter implements JsonSerializer<BroadcastingPower>,
      JsonDeserializer<BroadcastingPower> {

    @Override public BroadcastingPower deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // Read as a JSON integer in dBm and converted through BroadcastingPower.fromDbm. Written
      // back from the powerInDbm field, so the number itself is the wire value.
      return BroadcastingPower.fromDbm(json.getAsInt());
    }

    @Override
    public JsonElement serialize(BroadcastingPower src, Type typeOfSrc,
        JsonSerializationContext context) {
      return new JsonPrimitive(src.powerInDbm);
    }
  }

  public static class ConditionalBroadcastingTypeAdapter
      implements JsonSerializer<ConditionalBroadcasting>,
      JsonDeserializer<ConditionalBroadcasting> {

    @Override
    public ConditionalBroadcasting deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) throws JsonParseException {
      // Matching ignores case, so "Flip To Stop" gives FLIP_TO_SLEEP. Every other string,
      // including "off" and unknown text, gives OFF.
      return "flip to stop".equalsIgnoreCase(json.getAsString())
          ? ConditionalBroadcasting.FLIP_TO_SLEEP
          : "motion only".equalsIgnoreCase(json.getAsString())
              ? ConditionalBroadcasting.MOTION_ONLY
              : ConditionalBroadcasting.OFF;
    }

    @Override
    public JsonElement serialize(ConditionalBroadcasting src, Type typeOfSrc,
        JsonSerializationContext context) {
      // Any value other than OFF or MOTION_ONLY is written as "flip to stop", the same text the
      // reader maps to FLIP_TO_SLEEP.
      return src == ConditionalBroadcasting.OFF
          ? new JsonPrimitive("off")
          : src == ConditionalBroadcasting.MOTION_ONLY
              ? new JsonPrimitive("motion only")
              : new JsonPrimitive("flip to stop");
    }
  }
}
