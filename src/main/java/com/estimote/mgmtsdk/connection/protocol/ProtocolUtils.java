package com.estimote.mgmtsdk.connection.protocol;

public class ProtocolUtils {

    /**
     * CRC-16 with polynomial 0x1021 and initial value 0xFFFF, most significant bit first.
     */
    public static short calculateCrc16(byte[] data) {
        int i;
        int crc = 0xFFFF;
        int polynomial = 0x1021;

        for (byte b : data) {
            for (i = 0; i < 8; i++) {
                // Bits of b are taken from the most significant down; c15 ^ bit decides whether
                // the polynomial is folded in.
                boolean bit = ((b >> (7 - i) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        // Shifting pushes bits above bit 15 into the int; the mask keeps only the 16-bit CRC.
        crc &= 0xffff;

        return (short) crc;
    }

}
