/*
 * Stand-in for the SOAP identity service, on loopback. It answers GetNewId with a new 14-digit
 * device identifier and GetDataWithLang with the result codes the app handles; for an accepted
 * request it builds the activation package and hands out the activation code where a mail would
 * carry it (printed, and kept for lastCode). GET answers the reachability probe.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class IdentityServiceStandIn {

    /** Pending requests a device may hold for one customer before code 4. */
    static final int MAX_PENDING = 3;

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Map<Long, String> customers = new ConcurrentHashMap<>();
    private final Map<String, Integer> pending = new ConcurrentHashMap<>();
    private final Map<String, String> mailbox = new ConcurrentHashMap<>();

    /** When set, every SOAP call answers this HTTP status instead. */
    public volatile int failWithStatus = 0;

    public IdentityServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base address to give the app as its mobile_id.service_url and mobile_id.probe_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** A business customer the service knows. */
    public void addCustomer(long customerNumber, String name) {
        customers.put(customerNumber, name);
    }

    /** A device identifier as if GetNewId had issued it. */
    public void addDevice(String deviceId) {
        devices.add(deviceId);
    }

    /** The last activation code mailed to this address, or null. */
    public String lastCode(String email) {
        return mailbox.get(email);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = readAll(exchange.getRequestBody());
        String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction"));
        int status = 200;
        String reply;
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply = "identity service";
        } else if (failWithStatus != 0) {
            status = failWithStatus;
            reply = "failure";
        } else if (action.endsWith("/GetNewId\"")) {
            String deviceId = (1 + random.nextInt(9)) + String.format("%013d", Math.floorMod(random.nextLong(), 10_000_000_000_000L));
            devices.add(deviceId);
            reply = envelope("GetNewIdResponse", "GetNewIdResult", "<a:Id>" + deviceId + "</a:Id><a:ResponseCode>0</a:ResponseCode>");
        } else if (action.endsWith("/GetDataWithLang\"")) {
            reply = envelope("GetDataWithLangResponse", "GetDataWithLangResult", request(body));
        } else {
            status = 500;
            reply = "unknown action " + action;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Checks a GetDataWithLang request and gives its result fields. */
    private String request(String body) {
        String email = field(body, "Email");
        String deviceId = field(body, "IMEI");
        long customer;
        try {
            customer = Long.parseLong(String.valueOf(field(body, "Customer_Id")));
        } catch (NumberFormatException e) {
            customer = -1;
        }
        String name = customer == 0 ? "" : customers.get(customer);
        String key = deviceId + "/" + customer;

        int code;
        String dataPackage = "";
        if (deviceId == null || !devices.contains(deviceId)) {
            code = 1;
        } else if (email == null || !EMAIL.matcher(email).matches()) {
            code = 2;
        } else if (name == null) {
            code = 3;
        } else if (pending.getOrDefault(key, 0) >= MAX_PENDING) {
            code = 4;
        } else if (email.toLowerCase().endsWith(".invalid")) {
            // Reserved domain: no mail can be delivered there.
            code = 5;
        } else {
            String activationCode = newCode();
            dataPackage = toHex(activationPackage(customer, activationCode));
            pending.merge(key, 1, Integer::sum);
            mailbox.put(email, activationCode);
            System.out.println("Mail to " + email + ": your activation code is " + activationCode);
            code = 0;
        }
        return "<a:Customer_Id>" + customer + "</a:Customer_Id><a:Data_Package>" + dataPackage
                + "</a:Data_Package><a:Description>" + (name == null ? "" : escape(name))
                + "</a:Description><a:ResponseCode>" + code + "</a:ResponseCode>";
    }

    private String newCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    /**
     * 48 bytes: version byte, 16-byte key at offset 1, customer number (4 bytes, little endian)
     * at 17, 16-byte id at 21, zero padding, and the low 16 bits of the CRC-32 of the bytes before
     * them, little endian; encrypted with AES/CBC, key and IV the halves of SHA-256 of the code.
     */
    byte[] activationPackage(long customer, String code) {
        byte[] plain = new byte[48];
        plain[0] = 1;
        byte[] keyAndId = new byte[32];
        random.nextBytes(keyAndId);
        System.arraycopy(keyAndId, 0, plain, 1, 16);
        for (int i = 0; i < 4; i++) {
            plain[17 + i] = (byte) (customer >> (8 * i));
        }
        System.arraycopy(keyAndId, 16, plain, 21, 16);
        CRC32 crc = new CRC32();
        crc.update(plain, 0, 46);
        plain[46] = (byte) crc.getValue();
        plain[47] = (byte) (crc.getValue() >> 8);
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(hash, 16, 16));
            return cipher.doFinal(plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String envelope(String response, String result, String fields) {
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<" + response + " xmlns=\"http://tempuri.org/\"><" + result
                + " xmlns:a=\"http://schemas.datacontract.org/2004/07/MobileId.Website\">" + fields
                + "</" + result + "></" + response + "></s:Body></s:Envelope>";
    }

    private static String field(String body, String name) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(body);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) >= 0) {
            buffer.write(chunk, 0, count);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
