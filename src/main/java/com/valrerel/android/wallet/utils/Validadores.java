package com.valrerel.android.wallet.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.valrerel.android.wallet.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Esta clase procesa las validaciones que se llevan a cabo de los datos ingresados por el usuario
 */
public class Validadores {
    /**
     * El contexto de la aplicación que llama a la clase.
     */
    private Context context = null;

    /**
     * Constructor de la clase.
     *
     * @param context El contexto de la aplicación que llama a la clase.
     */
    public Validadores(Context context) {
        this.context = context;
    }

    /**
     * Valido si el correo ingresado tiene el formato requerido. Si retorna Verdadero,
     * el correo es válido según el formato.
     *
     * @param correo El correo del usuario.
     *
     * @return Si el correo es válido o no.
     */
    public Boolean esEmailValido(String correo) {
        return Patterns.EMAIL_ADDRESS.matcher(correo).matches();
    }

    /**
     * Validar los datos personales ingresados por el usuario.
     *
     * @param correo     Correo del usuario.
     * @param contrasena La contraseña con la que se identificará el usario.
     * @param confirmar  Confirmación de la contraseña ingresada.
     *
     * @return Si ocurre algún error, esta función retorna un mensaje específico.
     */
    public String validarDatosUsuario(String correo, String contrasena, String confirmar) {
        String respuesta;
        if (TextUtils.isEmpty(correo)) {
            respuesta = context.getString(R.string.validacion_vacio) + " " +
                        context.getString(R.string.usuario_correo);
        } else if (!esEmailValido(correo)) {
            respuesta = context.getString(R.string.validacion_correo);
        } else if (TextUtils.isEmpty(contrasena)) {
            respuesta = context.getString(R.string.validacion_vacio) + " " +
                        context.getString(R.string.usuario_password);
        } else if (TextUtils.isEmpty(confirmar)) {
            respuesta = context.getString(R.string.validacion_vacio) + " " +
                        context.getString(R.string.usuario_confirmar);
        } else if (!TextUtils.equals(contrasena, confirmar)) {
            respuesta = context.getString(R.string.validacion_contrasena_no_coinciden);
        } else {
            respuesta = "OK";
        }
        return respuesta;
    }

    /**
     * Validar los datos ingresados para un ingreso o egreso
     *
     * @param idCuenta El _id de la cuenta (long).
     * @param monto    El monto (String).
     *
     * @return Si ocurre algún error, esta función retorna un mensaje específico.
     */
    public String validarIngresoEgreso(long idCuenta, String monto) {
        String respuesta;
        if (idCuenta == -1) {
            respuesta = context.getString(R.string.validacion_elegir_cuenta);
        } else if (TextUtils.isEmpty(monto)) {
            respuesta = context.getString(R.string.validacion_vacio) + " " +
                        context.getString(R.string.egresos_monto);
        } else if (!tryParseDouble(monto)) {
            respuesta = context.getString(R.string.egresos_monto) + " " +
                        context.getString(R.string.validacion_debe_ser_numerico);
        } else {
            respuesta = "OK";
        }
        return respuesta;
    }

    /**
     * Validar si un String puede convertirse en un double.
     *
     * @param string El String a evaluar.
     *
     * @return Si es posible convertirlo sin causar una excepixon.
     */
    public static Boolean tryParseDouble(String string) {
        Boolean isDouble;
        try {
            Double.parseDouble(string);
            isDouble = true;
        } catch (NumberFormatException nfe) {
            isDouble = false;
        }
        return isDouble;
    }

    /**
     * Validar si un String puede convertirse en un long.
     *
     * @param string El String a evaluar.
     *
     * @return Si es posible convertirlo sin causar una excepixon.
     */
    public static Boolean tryParseLong(String string) {
        Boolean isLong;
        try {
            Long.parseLong(string);
            isLong = true;
        } catch (NumberFormatException nfe) {
            isLong = false;
        }
        return isLong;
    }

    /**
     * Validar si un String puede convertirse en un integer.
     *
     * @param string El String a evaluar.
     *
     * @return Si es posible convertirlo sin causar una excepixon.
     */
    public static Boolean tryParseInteger(String string) {
        Boolean isInteger;
        try {
            Integer.parseInt(string);
            isInteger = true;
        } catch (NumberFormatException nfe) {
            isInteger = false;
        }
        return isInteger;
    }

    /**
     * Crear una fecha en String (d-M-Y) a partir de un día, un mes y un año.
     *
     * @param day   El día.
     * @param month El mes.
     * @param year  El año.
     *
     * @return La fecha en String (d-M-Y).
     */
    public static CharSequence diaMesAnhoAString(int day, int month, int year) {
        return new StringBuilder().append(day).append("-")
                .append(month < 9 ? "0" : "").append(month + 1).append("-").append(year);
    }

    /**
     * Convertir un double a un String con dos decimales como máximo y usando el separador de miles
     * definido en el sistema local.
     *
     * @param numero EL número double a convertir
     *
     * @return El número double en formato String
     */
    public static String doubleAStringDosDecimales(double numero) {
        DecimalFormat formato = new DecimalFormat("#,###.##");
        return formato.format(numero);
    }

    /**
     * Convertir un double a un String con dos decimales como máximo y sin usar separador de miles.
     *
     * @param numero EL número double a convertir
     *
     * @return El número double en formato String
     */
    public static String doubleAStringDosDecimalesSinSep(double numero) {
        NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
        DecimalFormat df = (DecimalFormat) nf;
        df.applyPattern("#.##");
        return df.format(numero);
    }
}
