package com.syretor.address.qrcode.zxing.config;

/**
 * Options for a QR code scan started with IntentIntegrator.initiateScan.
 */
public class ZXingLibConfig {

    /**
     * Turns the camera's light on while scanning.
     */
    public boolean useFrontLight = false;
}
