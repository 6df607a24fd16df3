package com.syrifen.cloudcard.ui.nfc;

import java.io.IOException;

/**
 * The card on the NFC reader: a channel sends it APDUs.
 */
public interface NfcHelper {
    Channel beginTransmit();

    interface Channel {
        byte[] transmit(byte[] apdu) throws IOException;

        void endTransmit();
    }
}
