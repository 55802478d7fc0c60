package com.valrerel.android.wallet.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class WebServicesBase {
    protected StringBuilder inputStreamToString(InputStream is) throws IOException {
        String linea;
        StringBuilder total = new StringBuilder();

        // Leo el inputStream (crear StringBuilder con la respuesta del HTTPResponse).
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
        while ((linea = rd.readLine()) != null) {
            total.append(linea);
        }

        return total;
    }
}
