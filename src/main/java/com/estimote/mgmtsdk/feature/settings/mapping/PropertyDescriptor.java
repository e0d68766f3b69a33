/*
 * Describes how one setting maps onto the device: the SettingId it serves, a PropertyId, the
 * Converter for its bytes, the Version from which it is available, whether a write needs the
 * previous value, and optional custom read and write handlers. Fields are public and final and are
 * set once through the private constructor, which only the nested Builder calls.
 * builder(settingId) starts that Builder with the id already filled.
 */
package com.estimote.mgmtsdk.feature.settings.mapping;

import com.estimote.mgmtsdk.connection.protocol.CustomReadHandler;
import com.estimote.mgmtsdk.connection.protocol.CustomWriteHandler;

public class PropertyDescriptor<T> {

    public final SettingId<T> id;
    public final PropertyId propertyId;
    public final DeviceProperty.Converter<T> converter;
    /**
     * Set by either requiresPreviousValue overload; false unless one is called.
     */
    public final boolean requiresPreviousValue;
    public final Version availableFrom;
    public final CustomReadHandler<T> customReadHandler;
    public final CustomWriteHandler<T> customWriteHandler;

    private PropertyDescriptor(DeviceProperty.Converter<T> converter,
                               SettingId<T> id,
                               PropertyId propertyId,
                               Version availableFrom,
                               boolean requiresPreviousValue,
                               CustomReadHandler<T> customReadHandler,
                               CustomWriteHandler<T> customWriteHandler) {
        this.converter = converter;
        this.id = id;
        this.propertyId = propertyId;
        this.requiresPreviousValue = requiresPreviousValue;
        this.availableFrom = availableFrom;
        this.customReadHandler = customReadHandler;
        this.customWriteHandler = customWriteHandler;
    }

    /**
     * Starts a Builder with the id filled; the remaining fields come from the Builder chain.
     */
    public static <T> Builder<T> builder(SettingId<T> settingId) {
        return new Builder<T>().id(settingId);
    }

    public static class Builder<T> {

        private DeviceProperty.Converter<T> converter;
        private SettingId<T> id;
        private PropertyId propertyId;
        /**
         * Used when availableFrom is never called, so the descriptor gets a version of 0.0 instead
         * of null.
         */
        private Version availableFrom = new Version(0, 0);
        private boolean requiresPreviousValue;
        private CustomReadHandler<T> customReadHandler;
        private CustomWriteHandler<T> customWriteHandler;

        public Builder<T> converter(DeviceProperty.Converter<T> converter) {
            this.converter = converter;
            return this;
        }

        public Builder<T> id(SettingId<T> id) {
            this.id = id;
            return this;
        }

        public Builder<T> propertyId(PropertyId id) {
            this.propertyId = id;
            return this;
        }


        public Builder<T> requiresPreviousValue(boolean requires) {
            this.requiresPreviousValue = requires;
            return this;
        }

        /**
         * No-argument form, equal to requiresPreviousValue(true).
         */
        public Builder<T> requiresPreviousValue() {
            this.requiresPreviousValue = true;
            return this;
        }

        /**
         * No checks here: an unset converter, propertyId or handler reaches the descriptor as
         * null.
         */
        public PropertyDescriptor<T> build() {
            return new PropertyDescriptor<T>(
                    converter,
                    id,
                    propertyId,
                    availableFrom,
                    requiresPreviousValue,
                    customReadHandler,
                    customWriteHandler);
        }

        public Builder<T> availableFrom(Version availableFrom) {
            this.availableFrom = availableFrom;
            return this;
        }

        public Builder<T> customReadHandler(CustomReadHandler<T> customReadHandler) {
            this.customReadHandler = customReadHandler;
            return this;
        }

        public Builder<T> customWriteHandler(CustomWriteHandler<T> customWriteHandler) {
            this.customWriteHandler = customWriteHandler;
            return this;
        }
    }
}
