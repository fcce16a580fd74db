/*
 * Round-trips a signed request: decoding with the signing key gives back the payload and no
 * algorithm field, while a wrong key or a string without a dot decodes to an empty Bundle.
 */
package com.dorrara.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    @Test
    public void signedRequestRoundTripsWithTheRightKeyOnly() {
        Bundle data = new Bundle();
        data.putString("player_id", "p1");
        String signed = Util.generateSignedRequest(data, "key");

        Bundle decoded = Dorrara.parseSignedRequest(signed, "key");
        assertEquals("p1", decoded.getString("player_id"));
        assertEquals(null, decoded.getString("algorithm"));

        assertTrue(Util.decodeSignedRequest(signed, "other").isEmpty());
        assertTrue(Util.decodeSignedRequest("no-dot", "key").isEmpty());
    }
}
