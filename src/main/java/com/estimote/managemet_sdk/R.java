package com.estimote.managemet_sdk;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class string {
        public static final int error_no_bluetooth_enabled=0x7f100256;

        public static final int error_no_bluetooth_le=0x7f100257;

        public static final int error_no_location_permission=0x7f100258;

        public static final int requesting_location_access=0x7f100375;

        public static final int requesting_location_access_cancel=0x7f100376;

        public static final int requesting_location_access_ok=0x7f100377;

        public static final int requesting_location_access_rationale=0x7f100378;

        public static final int requesting_location_permission=0x7f100379;

        public static final int requesting_location_permission_rationale=0x7f10037a;

    }

    public static final class style {
        public static final int Theme_Transparent=0x7f110144;

    }

}
