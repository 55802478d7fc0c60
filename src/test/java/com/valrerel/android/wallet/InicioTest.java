package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class InicioTest extends PruebaBase {

    @Test
    public void sinUsuarioElSplashLlevaACrearUsuario() throws Exception {
        abrir(SplashActivity.class, null);
        Intent[] siguiente = new Intent[1];
        esperar(() -> (siguiente[0] = siguiente()) != null);
        assertEquals(CrearUsuarioActivity.class.getName(), siguiente[0].getComponent().getClassName());
    }
}
