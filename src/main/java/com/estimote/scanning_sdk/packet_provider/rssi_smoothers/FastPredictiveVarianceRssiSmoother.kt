/*
 * Smooths RSSI readings with a Kalman filter whose state and covariances persist between calls, so
 * each instance follows one sequence of readings. Each smooth call derives the elapsed time,
 * predicts forward by it, corrects with the reading and returns the corrected level.
 */
package com.estimote.scanning_sdk.packet_provider.rssi_smoothers

// Kalman filter tracking the RSSI value (x) and its rate of change (v)
class FastPredictiveVarianceRssiSmoother : RssiSmoother {
    private val INITIAL_RSSI = -90.0
    /**
     * The huge starting variance makes the first correction take the reading almost entirely: with
     * rssi -60 and dT 0, x becomes -60 + 25*30/(1e12+25), about -60, and pXX drops to about 25.
     */
    private val INITIAL_VARIANCE = 1e12
    private val RSSI_MEASUREMENT_NOISE_VARIANCE = 25.0
    private val RSSI_MODEL_NOISE = 0.1
    private val RSSI_VELOCITY_MODEL_NOISE = 0.01

    private var lastUpdateTimeSeconds = 0.0

    private var x = INITIAL_RSSI
    private var v = 0.0
    private var pXX = INITIAL_VARIANCE
    private var pVV = INITIAL_VARIANCE
    private var pVX = 0.0
    private var pXV = 0.0
    private var filteredRssi = x

    override fun smooth(rssi: Int, timestampSeconds: Double): Double {
        val newRssi = rssi.toDouble()
        var dT = 0.0
        // Zero means no earlier call, so the first reading gets dT 0 and no prediction.
        if (lastUpdateTimeSeconds > 0.0)
            dT = timestampSeconds - lastUpdateTimeSeconds
        lastUpdateTimeSeconds = timestampSeconds

        // Prior values are copied because every update formula reads the old state; updating in
        // place would feed new v into x and the covariances.
        val x2 = x
        val v2 = v
        val pXX2 = pXX
        val pXV2 = pXV
        val pVX2 = pVX
        val pVV2 = pVV
        v = v2 - (dT * pVV2 + pVX2) * (-newRssi + dT * v2 + x2) / ((dT * pVV2 + pVX2 + pXV2) * dT + pXX2 + RSSI_MEASUREMENT_NOISE_VARIANCE + RSSI_MODEL_NOISE * dT)
        x = RSSI_MEASUREMENT_NOISE_VARIANCE * (-newRssi + dT * v2 + x2) / ((dT * pVV2 + pVX2 + pXV2) * dT + pXX2 + RSSI_MEASUREMENT_NOISE_VARIANCE + RSSI_MODEL_NOISE * dT) + newRssi
        pVV = RSSI_VELOCITY_MODEL_NOISE * dT + pVV2 - (dT * pVV2 + pVX2) * (dT * pVV2 + pXV2) / ((dT * pVV2 + pVX2 + pXV2) * dT + pXX2 + RSSI_MEASUREMENT_NOISE_VARIANCE + RSSI_MODEL_NOISE * dT)
        pVX = (dT * pVV2 + pVX2) * RSSI_MEASUREMENT_NOISE_VARIANCE / ((dT * pVV2 + pVX2 + pXV2) * dT + pXX2 + RSSI_MEASUREMENT_NOISE_VARIANCE + RSSI_MODEL_NOISE * dT)
        pXV = pVX
        pXX = RSSI_MEASUREMENT_NOISE_VARIANCE - RSSI_MEASUREMENT_NOISE_VARIANCE * RSSI_MEASUREMENT_NOISE_VARIANCE / ((dT * pVV2 + pVX2 + pXV2) * dT + pXX2 + RSSI_MEASUREMENT_NOISE_VARIANCE + RSSI_MODEL_NOISE * dT)

        filteredRssi = x
        return filteredRssi
    }
}
