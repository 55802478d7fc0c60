package com.valrerel.android.wallet.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class WebServicesBase {
    /**
     * Lleva una URL del servicio al servidor que da la propiedad "billetera.servidor" (esquema, host
     * y puerto, por ejemplo http://127.0.0.1:8080); el camino queda. Sin ella, la URL queda igual.
     */
    public static String direccion(String url) {
        String servidor = System.getProperty("billetera.servidor");
        return (servidor == null) ? url : url.replaceFirst("^https?://[^/]+", servidor);
    }

    protected StringBuilder inputStreamToString(InputStream is) throws IOException {
        String linea;
        StringBuilder total = new StringBuilder();

        // Leo el inputStream (crear StringBuilder con la respuesta del HTTPResponse).
        BufferedReader rd = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
        try {
            while ((linea = rd.readLine()) != null) {
                total.append(linea);
            }
        } finally {
            rd.close();
        }

        return total;
    }
}
