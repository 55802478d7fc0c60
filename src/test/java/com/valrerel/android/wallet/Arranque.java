package com.valrerel.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

/**
 * The start (README): the server replacement on a free port, the setting pointed at it, and the
 * launcher run as a new user would, printing each screen it reaches. Not one of the tests: run it
 * with mvn -q test -Dtest=Arranque.
 */
public class Arranque extends PruebaBase {

    private static <T extends Activity> T pantalla(Class<T> clase, Intent intent) {
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        System.out.println("-> " + clase.getSimpleName());
        return abrir(clase, intent);
    }

    @Test
    public void arrancar() throws Exception {
        System.out.println("Servidor de la billetera en " + servidor.direccion());
        abrir(SplashActivity.class, null);
        System.out.println("-> SplashActivity");
        Intent[] destino = new Intent[1];
        esperar(() -> (destino[0] = siguiente()) != null);

        CrearUsuarioActivity crear = pantalla(CrearUsuarioActivity.class, destino[0]);
        escribir(crear, R.id.crear_usuario_correo, "nuevo@correo.example");
        escribir(crear, R.id.crear_usuario_password, "secreta");
        escribir(crear, R.id.crear_usuario_confirmar, "secreta");
        click(crear, R.id.crear_usuario_btn);
        System.out.println("   " + toast() + " (usuario " + ajuste().getIdUsuario() + ")");

        LoginActivity login = pantalla(LoginActivity.class, siguiente());
        escribir(login, R.id.login_password, "secreta");
        click(login, R.id.login_btn);

        WalletActivity tablero = pantalla(WalletActivity.class, siguiente());
        boolean habilitados = tablero.findViewById(R.id.dashboard_btn_egresos).isEnabled();
        System.out.println("   importación: cuentas v" + ajuste().getVersionCuentas() + ", proveedores v"
                + ajuste().getVersionProveedores() + ", botones " + (habilitados ? "habilitados" : "apagados"));
        assertTrue(habilitados);
    }
}
