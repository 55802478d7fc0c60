/*
 * Replacement of the wallet's web service (the PHP scripts under /recursos/codigos/apps/billetera/),
 * which is not part of the project and cannot be had. It implements every script that the app
 * calls, with the keys its callers send and the replies they read (see SERVIDOR.md), keeping users,
 * categories, accounts, providers, incomes and expenses in memory. Run it by itself with
 * `java servidor.ServidorBilletera <port>` (it listens on 127.0.0.1), or in-process with iniciar(0)
 * for a free port, and point the app at it with -Dbilletera.servidor=http://127.0.0.1:<port>.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ServidorBilletera {

    public static final String CAMINO = "/recursos/codigos/apps/billetera/";
    private static final DateTimeFormatter FECHA_LEIDA = DateTimeFormatter.ofPattern("d-M-yyyy");
    private static final DateTimeFormatter FECHA_ESCRITA = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    static class Usuario {
        long id;
        String correo, contrasena, idioma;
        int versionCuentas, versionProveedores;
    }

    static class Categoria {
        long id, usuario;
        String nombre, tipo, prestamo;
    }

    static class Cuenta {
        long id, usuario, categoria;
        String nombre;
    }

    static class Proveedor {
        long id, usuario;
        String nombre;
    }

    /** An income (proveedor stays 0) or an expense (proveedor -1 when none). */
    static class Movimiento {
        long id, usuario, cuenta, proveedor;
        boolean ingreso;
        LocalDate fecha;
        double monto;
        String comentario;
    }

    private final HttpServer http;
    private long ultimoId;
    private final Map<Long, Usuario> usuarios = new LinkedHashMap<>();
    private final Map<Long, Categoria> categorias = new LinkedHashMap<>();
    private final Map<Long, Cuenta> cuentas = new LinkedHashMap<>();
    private final Map<Long, Proveedor> proveedores = new LinkedHashMap<>();
    private final Map<Long, Movimiento> movimientos = new LinkedHashMap<>();

    private ServidorBilletera(int puerto) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        http.createContext(CAMINO, this::atender);
        http.start();
    }

    /** Starts the service on 127.0.0.1; port 0 takes a free one. */
    public static ServidorBilletera iniciar(int puerto) throws IOException {
        return new ServidorBilletera(puerto);
    }

    public static void main(String[] args) throws IOException {
        ServidorBilletera s = iniciar(Integer.parseInt(args[0]));
        System.out.println("Servidor de la billetera en " + s.direccion());
    }

    /** Scheme, host and port, as the setting billetera.servidor takes them. */
    public String direccion() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void detener() {
        http.stop(0);
    }

    private void atender(HttpExchange ex) throws IOException {
        String script = ex.getRequestURI().getPath().substring(CAMINO.length());
        Map<String, String> p = leerFormulario(new String(ex.getRequestBody().readAllBytes(),
                StandardCharsets.ISO_8859_1));
        String respuesta;
        synchronized (this) {
            respuesta = responder(script, p);
        }
        byte[] cuerpo = (respuesta == null ? "" : respuesta).getBytes(StandardCharsets.ISO_8859_1);
        String tipo = script.equals("listado_fechas_grafico.php") ? "text/html" : "text/plain";
        ex.getResponseHeaders().set("Content-Type", tipo + "; charset=ISO-8859-1");
        ex.sendResponseHeaders(respuesta == null ? 404 : 200, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(cuerpo);
        }
    }

    private static Map<String, String> leerFormulario(String cuerpo) {
        Map<String, String> p = new HashMap<>();
        for (String par : cuerpo.split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0) {
                p.put(decodificar(par.substring(0, igual)), decodificar(par.substring(igual + 1)));
            }
        }
        return p;
    }

    private static String decodificar(String s) {
        return URLDecoder.decode(s, StandardCharsets.ISO_8859_1);
    }

    /** The reply of a script, or null for an unknown script. */
    String responder(String script, Map<String, String> p) {
        try {
            switch (script) {
            case "registrar.php": return registrar(p);
            case "sesion.php": return sesion(p);
            case "sesion_verificar.php": return sesionVerificar(p);
            case "recuperar.php": return buscarPorCorreo(p.get("correo")) == null ? "error_sesion_recuperar" : "ok";
            case "cambiar.php": return cambiar(p);
            case "versiones.php": return versiones(p);
            case "cuentas.php": return listarCuentas(p);
            case "proveedores.php": return listarProveedores(p);
            case "proveedores_insertar.php": return guardarProveedor(p, true);
            case "proveedores_editar.php": return guardarProveedor(p, false);
            case "proveedores_eliminar.php": return eliminarProveedor(p);
            case "categorias.php": return listarCategorias(p);
            case "categorias_insertar.php": return guardarCategoria(p, true);
            case "categorias_editar.php": return guardarCategoria(p, false);
            case "categorias_eliminar.php": return eliminarCategoria(p);
            case "cuentas_insertar.php": return guardarCuenta(p, true);
            case "cuentas_editar.php": return guardarCuenta(p, false);
            case "cuentas_eliminar.php": return eliminarCuenta(p);
            case "egresos.php": return listarMovimientos(p, false);
            case "ingresos.php": return listarMovimientos(p, true);
            case "egresos_insertar.php": return guardarMovimiento(p, false, true);
            case "egresos_editar.php": return guardarMovimiento(p, false, false);
            case "ingresos_insertar.php": return guardarMovimiento(p, true, true);
            case "ingresos_editar.php": return guardarMovimiento(p, true, false);
            case "egresos_eliminar.php": return eliminarMovimiento(p, false);
            case "ingresos_eliminar.php": return eliminarMovimiento(p, true);
            case "listado_diario.php": return listadoDiario(p);
            case "listado_fechas.php": return listadoFechas(p);
            case "listado_fechas_ingresos.php": return listadoFechasCategoria(p, true);
            case "listado_fechas_egresos.php": return listadoFechasCategoria(p, false);
            case "listado_cuenta_ingresos.php": return listadoCuenta(p, true);
            case "listado_cuenta_egresos.php": return listadoCuenta(p, false);
            case "listado_fechas_grafico.php": return grafico(p);
            default: return null;
            }
        } catch (RuntimeException e) {
            // A missing or malformed key: the app reads any text that is not a number as an error.
            return "error_" + script.replace(".php", "");
        }
    }

    static String md5(String texto) {
        try {
            byte[] r = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, r));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // --- Users and sessions ---

    private Usuario buscarPorCorreo(String correo) {
        for (Usuario u : usuarios.values()) {
            if (u.correo.equalsIgnoreCase(correo)) {
                return u;
            }
        }
        return null;
    }

    /** The user named by key, or an exception (an error reply) when there is none. */
    private Usuario usuario(Map<String, String> p, String clave) {
        Usuario u = usuarios.get(Long.parseLong(p.get(clave)));
        if (u == null) {
            throw new IllegalArgumentException("usuario");
        }
        return u;
    }

    private String registrar(Map<String, String> p) {
        if (buscarPorCorreo(p.get("correo")) != null) {
            return "error_registrar_duplicado";
        }
        Usuario u = new Usuario();
        u.id = ++ultimoId;
        u.correo = p.get("correo");
        u.contrasena = p.get("contrasena");
        u.idioma = p.get("idioma");
        usuarios.put(u.id, u);
        return String.valueOf(u.id);
    }

    private String sesion(Map<String, String> p) {
        Usuario u = buscarPorCorreo(p.get("correo"));
        if (u == null || !u.contrasena.equals(p.get("contrasena"))) {
            return "error_sesion";
        }
        return String.valueOf(u.id);
    }

    private String sesionVerificar(Map<String, String> p) {
        Usuario u = usuario(p, "usuario_id");
        return md5(String.valueOf(u.id * 1024)).equals(p.get("valor")) ? String.valueOf(u.id) : "error_sesion_verificar";
    }

    private String cambiar(Map<String, String> p) {
        Usuario u = buscarPorCorreo(p.get("correo"));
        if (u == null || !u.contrasena.equals(p.get("contrasena"))) {
            return "error_cambio_contrasena";
        }
        u.contrasena = p.get("contrasena_nueva");
        return String.valueOf(u.id);
    }

    private String versiones(Map<String, String> p) {
        Usuario u = usuario(p, "id_usuario");
        return "<versiones><cuentas>" + u.versionCuentas + "</cuentas><proveedores>"
                + u.versionProveedores + "</proveedores></versiones>";
    }

    // --- Categories, accounts and providers ---

    /** A row of the user, or an exception when the id names none of theirs. */
    private static <T> T propio(Map<Long, T> tabla, long id, long usuario, java.util.function.ToLongFunction<T> dueno) {
        T fila = tabla.get(id);
        if (fila == null || dueno.applyAsLong(fila) != usuario) {
            throw new IllegalArgumentException("fila");
        }
        return fila;
    }

    private String listarCategorias(Map<String, String> p) {
        Usuario u = usuario(p, "id_usuario");
        StringBuilder xml = new StringBuilder("<categorias>");
        for (Categoria c : categorias.values()) {
            if (c.usuario == u.id) {
                xml.append("<categoria>").append(elemento("id", c.id)).append(elemento("nombre", c.nombre))
                        .append(elemento("tipo", c.tipo)).append(elemento("prestamo", c.prestamo)).append("</categoria>");
            }
        }
        return xml.append("</categorias>").toString();
    }

    private String guardarCategoria(Map<String, String> p, boolean nueva) {
        Usuario u = usuario(p, "usuario_id");
        String tipo = p.get("tipo"), prestamo = p.get("prestamo");
        if (!tipo.matches("[ie]") || !prestamo.matches("[sn]") || p.get("nombre").isEmpty()) {
            throw new IllegalArgumentException("categoria");
        }
        Categoria c;
        if (nueva) {
            c = new Categoria();
            c.id = ++ultimoId;
            c.usuario = u.id;
            categorias.put(c.id, c);
        } else {
            c = propio(categorias, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
            if (!tipo.equals(c.tipo) && cuentasDe(c.id).size() > 0) {
                u.versionCuentas++; // its accounts change their type
            }
        }
        c.nombre = p.get("nombre");
        c.tipo = tipo;
        c.prestamo = prestamo;
        return String.valueOf(c.id);
    }

    private List<Cuenta> cuentasDe(long categoria) {
        List<Cuenta> lista = new ArrayList<>();
        for (Cuenta c : cuentas.values()) {
            if (c.categoria == categoria) {
                lista.add(c);
            }
        }
        return lista;
    }

    private String eliminarCategoria(Map<String, String> p) {
        Usuario u = usuario(p, "usuario_id");
        Categoria c = propio(categorias, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
        List<Cuenta> suyas = cuentasDe(c.id);
        for (Cuenta cuenta : suyas) {
            borrarCuenta(cuenta);
        }
        if (!suyas.isEmpty()) {
            u.versionCuentas++;
        }
        categorias.remove(c.id);
        return String.valueOf(c.id);
    }

    private String listarCuentas(Map<String, String> p) {
        Usuario u = usuario(p, "id_usuario");
        StringBuilder xml = new StringBuilder("<cuentas>");
        for (Cuenta c : cuentas.values()) {
            if (c.usuario == u.id) {
                Categoria cat = categorias.get(c.categoria);
                xml.append("<cuenta>").append(elemento("id", c.id)).append(elemento("categoria_id", c.categoria))
                        .append(elemento("nombre", c.nombre)).append(elemento("tipo", cat.tipo))
                        .append(elemento("prestamo", cat.prestamo)).append("</cuenta>");
            }
        }
        return xml.append("</cuentas>").toString();
    }

    private String guardarCuenta(Map<String, String> p, boolean nueva) {
        Usuario u = usuario(p, "usuario_id");
        Categoria cat = propio(categorias, Long.parseLong(p.get("categoria_id")), u.id, x -> x.usuario);
        if (p.get("nombre").isEmpty()) {
            throw new IllegalArgumentException("nombre");
        }
        Cuenta c;
        if (nueva) {
            c = new Cuenta();
            c.id = ++ultimoId;
            c.usuario = u.id;
            cuentas.put(c.id, c);
        } else {
            c = propio(cuentas, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
        }
        c.categoria = cat.id;
        c.nombre = p.get("nombre");
        u.versionCuentas++;
        return String.valueOf(c.id);
    }

    private void borrarCuenta(Cuenta c) {
        movimientos.values().removeIf(m -> m.cuenta == c.id);
        cuentas.remove(c.id);
    }

    private String eliminarCuenta(Map<String, String> p) {
        Usuario u = usuario(p, "usuario_id");
        Cuenta c = propio(cuentas, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
        borrarCuenta(c);
        u.versionCuentas++;
        return String.valueOf(c.id);
    }

    private String listarProveedores(Map<String, String> p) {
        Usuario u = usuario(p, "id_usuario");
        StringBuilder xml = new StringBuilder("<proveedores>");
        for (Proveedor pr : proveedores.values()) {
            if (pr.usuario == u.id) {
                xml.append("<proveedor>").append(elemento("id", pr.id)).append(elemento("nombre", pr.nombre))
                        .append("</proveedor>");
            }
        }
        return xml.append("</proveedores>").toString();
    }

    private String guardarProveedor(Map<String, String> p, boolean nuevo) {
        Usuario u = usuario(p, "usuario_id");
        if (p.get("nombre").isEmpty()) {
            throw new IllegalArgumentException("nombre");
        }
        Proveedor pr;
        if (nuevo) {
            pr = new Proveedor();
            pr.id = ++ultimoId;
            pr.usuario = u.id;
            proveedores.put(pr.id, pr);
        } else {
            pr = propio(proveedores, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
        }
        pr.nombre = p.get("nombre");
        u.versionProveedores++;
        return String.valueOf(pr.id);
    }

    private String eliminarProveedor(Map<String, String> p) {
        Usuario u = usuario(p, "usuario_id");
        Proveedor pr = propio(proveedores, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
        for (Movimiento m : movimientos.values()) {
            if (!m.ingreso && m.proveedor == pr.id) {
                m.proveedor = -1;
            }
        }
        proveedores.remove(pr.id);
        u.versionProveedores++;
        return String.valueOf(pr.id);
    }

    // --- Incomes and expenses ---

    private String guardarMovimiento(Map<String, String> p, boolean ingreso, boolean nuevo) {
        Usuario u = usuario(p, "usuario_id");
        Cuenta cuenta = propio(cuentas, Long.parseLong(p.get("cuenta_id")), u.id, x -> x.usuario);
        long proveedor = 0;
        if (!ingreso) {
            proveedor = Long.parseLong(p.get("proveedor_id"));
            if (proveedor != -1) {
                propio(proveedores, proveedor, u.id, x -> x.usuario);
            }
        }
        Movimiento m;
        if (nuevo) {
            m = new Movimiento();
            m.id = ++ultimoId;
            m.usuario = u.id;
            m.ingreso = ingreso;
        } else {
            m = propio(movimientos, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
            if (m.ingreso != ingreso) {
                throw new IllegalArgumentException("tipo");
            }
        }
        LocalDate fecha = LocalDate.parse(p.get("fecha"), FECHA_LEIDA);
        double monto = Double.parseDouble(p.get("monto"));
        m.fecha = fecha;
        m.monto = monto;
        m.cuenta = cuenta.id;
        m.proveedor = proveedor;
        m.comentario = p.getOrDefault("comentario", "");
        movimientos.put(m.id, m);
        return String.valueOf(m.id);
    }

    private String eliminarMovimiento(Map<String, String> p, boolean ingreso) {
        Usuario u = usuario(p, "usuario_id");
        Movimiento m = propio(movimientos, Long.parseLong(p.get("_id")), u.id, x -> x.usuario);
        if (m.ingreso != ingreso) {
            throw new IllegalArgumentException("tipo");
        }
        movimientos.remove(m.id);
        return String.valueOf(m.id);
    }

    /** "%" matches any id. */
    private static boolean coincide(String filtro, long id) {
        return filtro == null || filtro.equals("%") || Long.parseLong(filtro) == id;
    }

    private String listarMovimientos(Map<String, String> p, boolean ingreso) {
        Usuario u = usuario(p, "id_usuario");
        String cuenta = p.get("cuenta_id"), categoria = p.get("categoria_id");
        List<Movimiento> lista = new ArrayList<>();
        for (Movimiento m : movimientos.values()) {
            if (m.usuario == u.id && m.ingreso == ingreso && coincide(cuenta, m.cuenta)
                    && coincide(categoria, cuentas.get(m.cuenta).categoria)) {
                lista.add(m);
            }
        }
        return xmlMovimientos(lista);
    }

    private String xmlMovimientos(List<Movimiento> lista) {
        StringBuilder xml = new StringBuilder("<listado>");
        for (Movimiento m : lista) {
            String etiqueta = m.ingreso ? "ingreso" : "egreso";
            xml.append('<').append(etiqueta).append('>').append(elemento("id", m.id))
                    .append(elemento("fecha", m.fecha.format(FECHA_ESCRITA))).append(elemento("cuenta_id", m.cuenta));
            if (!m.ingreso) {
                xml.append(elemento("proveedor_id", m.proveedor));
            }
            xml.append(elemento("monto", m.monto)).append(elemento("comentario", m.comentario))
                    .append("</").append(etiqueta).append('>');
        }
        return xml.append("</listado>").toString();
    }

    /** The user's rows between the dates of fecha_desde and fecha_hasta, both included. */
    private List<Movimiento> enRango(Usuario u, Map<String, String> p) {
        LocalDate desde = LocalDate.parse(p.get("fecha_desde"), FECHA_LEIDA);
        LocalDate hasta = LocalDate.parse(p.get("fecha_hasta"), FECHA_LEIDA);
        List<Movimiento> lista = new ArrayList<>();
        for (Movimiento m : movimientos.values()) {
            if (m.usuario == u.id && !m.fecha.isBefore(desde) && !m.fecha.isAfter(hasta)) {
                lista.add(m);
            }
        }
        return lista;
    }

    private String listadoDiario(Map<String, String> p) {
        Usuario u = usuario(p, "usuario_id");
        LocalDate dia = LocalDate.parse(p.get("fecha"), FECHA_LEIDA);
        List<Movimiento> lista = new ArrayList<>();
        for (Movimiento m : movimientos.values()) {
            if (m.usuario == u.id && m.fecha.equals(dia)) {
                lista.add(m);
            }
        }
        return xmlMovimientos(lista);
    }

    private String listadoFechasCategoria(Map<String, String> p, boolean ingreso) {
        Usuario u = usuario(p, "usuario_id");
        long categoria = Long.parseLong(p.get("categoria_id"));
        List<Movimiento> lista = new ArrayList<>();
        for (Movimiento m : enRango(u, p)) {
            if (m.ingreso == ingreso && cuentas.get(m.cuenta).categoria == categoria) {
                lista.add(m);
            }
        }
        return xmlMovimientos(lista);
    }

    private String listadoCuenta(Map<String, String> p, boolean ingreso) {
        Usuario u = usuario(p, "usuario_id");
        long cuenta = Long.parseLong(p.get("cuenta_id"));
        List<Movimiento> lista = new ArrayList<>();
        for (Movimiento m : movimientos.values()) {
            if (m.usuario == u.id && m.ingreso == ingreso && m.cuenta == cuenta) {
                lista.add(m);
            }
        }
        return xmlMovimientos(lista);
    }

    /** Sum of the range's incomes or expenses per category id, in category order. */
    private Map<Long, Double> sumas(List<Movimiento> rango, boolean ingreso) {
        Map<Long, Double> sumas = new TreeMap<>();
        for (Movimiento m : rango) {
            if (m.ingreso == ingreso) {
                sumas.merge(cuentas.get(m.cuenta).categoria, m.monto, Double::sum);
            }
        }
        return sumas;
    }

    private String listadoFechas(Map<String, String> p) {
        List<Movimiento> rango = enRango(usuario(p, "usuario_id"), p);
        StringBuilder xml = new StringBuilder("<listado>");
        for (boolean ingreso : new boolean[] { true, false }) {
            String etiqueta = ingreso ? "item_ingreso" : "item_egreso";
            for (Map.Entry<Long, Double> s : sumas(rango, ingreso).entrySet()) {
                xml.append('<').append(etiqueta).append('>').append(elemento("categoria_id", s.getKey()))
                        .append(elemento("nombre", categorias.get(s.getKey()).nombre))
                        .append(elemento("monto", s.getValue())).append("</").append(etiqueta).append('>');
            }
        }
        return xml.append("</listado>").toString();
    }

    private String grafico(Map<String, String> p) {
        List<Movimiento> rango = enRango(usuario(p, "usuario_id"), p);
        boolean ingresos = "ingresos".equals(p.get("tipo"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"ISO-8859-1\"><title>")
                .append(ingresos ? "Ingresos" : "Egresos").append(" del ").append(escapar(p.get("fecha_desde")))
                .append(" al ").append(escapar(p.get("fecha_hasta"))).append("</title></head><body><table>");
        Map<Long, Double> sumas = sumas(rango, ingresos);
        double total = 0;
        for (double monto : sumas.values()) {
            total += monto;
        }
        for (Map.Entry<Long, Double> s : sumas.entrySet()) {
            long ancho = Math.round(s.getValue() / total * 100);
            html.append("<tr><td>").append(escapar(categorias.get(s.getKey()).nombre)).append("</td><td>")
                    .append(s.getValue()).append("</td><td><div style=\"background:#3366CC;width:").append(ancho)
                    .append("%\">&nbsp;</div></td></tr>");
        }
        return html.append("<tr><th>Total</th><th>").append(total).append("</th></tr></table></body></html>").toString();
    }

    private static String elemento(String nombre, Object valor) {
        return "<" + nombre + ">" + escapar(String.valueOf(valor)) + "</" + nombre + ">";
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
