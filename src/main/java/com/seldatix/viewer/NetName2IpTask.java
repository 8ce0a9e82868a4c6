/*
 * Resolves the host name given as the first parameter to its IP address text on the task's
 * background thread, and returns null when the name cannot be resolved.
 */
package com.seldatix.viewer;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetName2IpTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
        try {
            InetAddress ip = InetAddress.getByName(params[0]);
            return ip.getHostAddress();
        }catch (UnknownHostException e) {
            return null;
        }
    }
}
