package com.dorrara.android;

import android.os.Bundle;

import com.dorrara.stub.StandInServer;

import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.Callable;

import org.junit.Before;

/** Tests of the SDK calls that reach a server, with the stand-in server running. */
public abstract class ServerTestBase extends SdkTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(SECRET);
    }

    /** The requests to the path whose parameter has this value: requests of earlier tests may still arrive. */
    protected List<Bundle> received(String pathSuffix, String key, String value) {
        List<Bundle> found = new ArrayList<Bundle>();
        for (StandInServer.Received r : server.received(pathSuffix)) {
            if (value.equals(r.params.getString(key))) {
                found.add(r.params);
            }
        }
        return found;
    }

    /** Waits for the first such request. */
    protected Bundle waitForRequest(final String pathSuffix, final String key, final String value) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !received(pathSuffix, key, value).isEmpty();
            }
        });
        return received(pathSuffix, key, value).get(0);
    }
}
