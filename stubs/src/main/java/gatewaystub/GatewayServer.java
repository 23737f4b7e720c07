/*
 * Working replacement for outside code: a stand-in for the payment gateway's SOAP service, which
 * these machines cannot reach. Run it in its own JVM:
 *   java -cp stubs/target/classes gatewaystub.GatewayServer <port, 0 for any free one> <keystore.p12> <password>
 * It serves HTTPS on 127.0.0.1, prints "listening <port>" once it accepts connections and a line
 * per reply. It answers ProcessRequest: it decodes requestMsg (Base64 of a requestHeader XML),
 * computes the reply from the request by the rules below and returns it Base64-encoded as
 * ProcessRequestResult. It keeps what it approved, and each gift card's balance, in memory. A GET
 * answers the number of ProcessRequest calls received so far; a GET with the query "last" answers
 * the last decoded requestMsg.
 */
package gatewaystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GatewayServer {

    static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String APPROVED = "00000";
    static final String DECLINED = "00012";
    /** A plain track 2 (PAN=YYMM) or track 1 (BPAN^NAME^YYMM). */
    static final Pattern TRACK = Pattern.compile("(\\d{12,19})(?:=|\\^[^^]*\\^)(\\d{2})(\\d{2})");

    /** A card as the request carries it; pan and exp (MMYY) are null where they cannot be read. */
    static final class Card {
        final String pan;
        final String exp;
        /** Keyed and plain track data are checked; encrypted tracks and chip data are not. */
        final boolean check;

        Card(String pan, String exp, boolean check) {
            this.pan = pan;
            this.exp = exp;
            this.check = check;
        }
    }

    /** An approved transaction; state is auth, open (in the batch), closed, voided or final. */
    static final class Txn {
        final String kind;
        final long amount;
        final Card card;
        String state;

        Txn(String kind, long amount, Card card, String state) {
            this.kind = kind;
            this.amount = amount;
            this.card = card;
            this.state = state;
        }
    }

    /** A gift card that the stand-in activated, known by its card number. */
    static final class Gift {
        long balance;
        boolean active = true;
    }

    private final Map<String, Txn> transactions = new HashMap<>();
    private final Map<String, Gift> gifts = new HashMap<>();
    /** The references of approved gift sales, whose void or refund goes back on the card. */
    private final Set<String> giftSales = new HashSet<>();
    private final Map<String, Card> tokens = new HashMap<>();
    private long nextReference = 100000001L;
    private long nextToken = 1L;
    private int requests;
    private String lastRequest = "";

    public static void main(String[] args) throws Exception {
        char[] password = args[2].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        GatewayServer gateway = new GatewayServer();
        server.createContext("/", gateway::handle);
        server.start();
        System.out.println("listening " + server.getAddress().getPort());
    }

    private synchronized void handle(HttpExchange exchange) {
        int status = 200;
        String reply;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply = "last".equals(exchange.getRequestURI().getQuery()) ? lastRequest : String.valueOf(requests);
            } else {
                Document envelope = parse(exchange.getRequestBody());
                Node call = envelope.getElementsByTagNameNS("*", "ProcessRequest").item(0);
                if (call == null) {
                    throw new IllegalArgumentException("Unknown operation");
                }
                requests++;
                String message = new String(Base64.getMimeDecoder().decode(field(envelope, "requestMsg")),
                        StandardCharsets.UTF_8);
                lastRequest = message;
                String result = Base64.getEncoder().encodeToString(
                        process(parse(new ByteArrayInputStream(message.getBytes(StandardCharsets.UTF_8))))
                                .getBytes(StandardCharsets.UTF_8));
                reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + ENV_NS
                        + "\"><s:Body><ProcessRequestResponse xmlns=\"" + call.getNamespaceURI()
                        + "\"><ProcessRequestResult>" + result
                        + "</ProcessRequestResult></ProcessRequestResponse></s:Body></s:Envelope>";
            }
        } catch (Exception e) {
            status = 500;
            reply = "<s:Envelope xmlns:s=\"" + ENV_NS + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>" + escape(String.valueOf(e)) + "</faultstring></s:Fault></s:Body></s:Envelope>";
        }
        try {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            System.out.println("reply failed: " + e);
        } finally {
            exchange.close();
        }
    }

    /** Computes the reply XML for one requestHeader. */
    String process(Document req) {
        String type = String.valueOf(field(req, "RequestType"));
        String kind = String.valueOf(field(req, "TransactionType"));
        if (field(req, "User") == null || field(req, "Password") == null || field(req, "MerchantCode") == null) {
            return error("20001", "User, password and merchant code are required.");
        }
        switch (type) {
            case "004":
                return charge(req, kind);
            case "012":
                return followUp(req, "reversal".equals(kind) ? "Auth" : "VoidRefund", kind);
            case "019":
                return followUp(req, "Capture", "capture");
            case "020":
                return closeBatch(req);
            case "001":
                return tokenAdd(req);
            case "011":
                return reply(req, "MerchantInfo", APPROVED, "Merchant found.", "MerchantCode", field(req, "MerchantCode"),
                        "MerchantAccountCode", field(req, "MerchantAccountCode"),
                        "MerchantName", "Merchant " + field(req, "MerchantCode"));
            default:
                return error("20005", "Unsupported request type " + type + ".");
        }
    }

    private String charge(Document req, String kind) {
        String token = field(req, "Token");
        Card card = token == null ? cardOf(req) : tokens.get(token);
        if (token != null && card == null) {
            return error("20003", "Unknown token.");
        }
        long amount = cents(field(req, "Amount"));
        if ("G".equals(field(req, "AcctType"))) {
            return gift(req, kind, card, amount);
        }
        String problem = amount > 0 ? problem(card) : "Amount must be above zero.";
        String tags = field(req, "EMVTags");
        String issuerTags = tags == null ? null : issuerTags(tags, problem == null ? "00" : "05");
        if (problem != null) {
            return reply(req, "Auth", DECLINED, "Declined: " + problem, "GatewayResult", DECLINED,
                    "GatewayMessage", "Declined", "OriginalAmount", String.valueOf(amount),
                    "MaskedPan", mask(card), "IssuerTagData", issuerTags);
        }
        String reference = keep(kind, amount, card, kind.endsWith("auth") ? "auth" : "open");
        return approved(req, "Auth", kind, reference, amount, card, "AuthorizationCode", authCode(),
                "IssuerTagData", issuerTags);
    }

    /** A gift card request (AcctType G): activate, balanceinquiry, sale, deactivate or reactivate. */
    private String gift(Document req, String kind, Card card, long amount) {
        String pan = card == null ? null : card.pan;
        Gift gift = pan == null ? null : gifts.get(pan);
        String problem = pan == null ? "No card data."
                : gift == null && !"activate".equals(kind) ? "Gift card " + mask(card) + " is not activated."
                : gift != null && !gift.active && !"reactivate".equals(kind) ? "Gift card " + mask(card) + " is inactive."
                : amount <= 0 && ("activate".equals(kind) || "sale".equals(kind)) ? "Amount must be above zero."
                : null;
        String reference = null;
        long approved = amount;
        if (problem == null) {
            switch (kind) {
                case "activate":
                    gift = gifts.computeIfAbsent(pan, number -> new Gift());
                    gift.balance += amount;
                    break;
                case "balanceinquiry":
                    approved = 0;
                    break;
                case "sale":
                    if (gift.balance < amount && !("true".equals(field(req, "PartialAuthorization")) && gift.balance > 0)) {
                        problem = "Gift card balance too low.";
                        break;
                    }
                    approved = Math.min(amount, gift.balance);
                    gift.balance -= approved;
                    reference = keep(kind, approved, card, "open");
                    giftSales.add(reference);
                    break;
                case "deactivate":
                case "reactivate":
                    gift.active = "reactivate".equals(kind);
                    break;
                default:
                    return error("20005", "Unsupported gift card transaction " + kind + ".");
            }
        }
        String balance = gift == null ? null : String.valueOf(gift.balance);
        if (problem != null) {
            return reply(req, "Auth", DECLINED, "Declined: " + problem, "GatewayResult", DECLINED,
                    "GatewayMessage", "Declined", "OriginalAmount", String.valueOf(amount),
                    "RemainingAmount", balance, "MaskedPan", mask(card));
        }
        return approved(req, "Auth", kind, reference, approved, card, "OriginalAmount", String.valueOf(amount),
                "RemainingAmount", balance, "AuthorizationCode", authCode());
    }

    /** VOID, REFUND and REVERSAL (012) and CAPTURE (019) of an earlier transaction. */
    private String followUp(Document req, String tag, String kind) {
        String reference = field(req, "ReferenceNumber");
        Txn original = reference == null ? null : transactions.get(reference);
        if (original == null) {
            return error("20002", "Unknown reference number " + reference + ".");
        }
        boolean allowed;
        if ("refund".equals(kind)) {
            allowed = !original.kind.equals("refund") && ("open".equals(original.state) || "closed".equals(original.state));
        } else if ("capture".equals(kind)) {
            allowed = "auth".equals(original.state);
        } else {
            allowed = "open".equals(original.state) || "auth".equals(original.state);
        }
        if (!allowed) {
            return error("20004", "Transaction " + reference + " (" + original.kind + ", " + original.state
                    + ") cannot take a " + kind + ".");
        }
        boolean entry = "refund".equals(kind) || "capture".equals(kind);
        long amount = cents(field(req, "Amount"));
        if (!entry || amount <= 0) {
            amount = original.amount;
        }
        if (giftSales.contains(reference)) {
            gifts.get(original.card.pan).balance += amount;
        }
        if (!"refund".equals(kind)) {
            original.state = "capture".equals(kind) ? "final" : "voided";
        }
        return approved(req, tag, kind, keep(kind, amount, original.card, entry ? "open" : "final"), amount,
                original.card, "OriginalAmount", String.valueOf(original.amount), "AuthorizationCode", authCode());
    }

    /** CAPTURE_ALL (020): closes every open transaction. */
    private String closeBatch(Document req) {
        int count = 0;
        long net = 0;
        for (Txn txn : transactions.values()) {
            if ("open".equals(txn.state)) {
                txn.state = "closed";
                count++;
                net += txn.kind.startsWith("credit") || txn.kind.equals("refund") ? -txn.amount : txn.amount;
            }
        }
        return reply(req, "CloseCycle", APPROVED, "Batch closed: " + count + " transactions.",
                "AuthorizedAmount", String.valueOf(net), "TransactionDate", LocalDateTime.now().toString());
    }

    /** TOKENADD (001): a token for the card, ending in the card's last four digits. */
    private String tokenAdd(Document req) {
        Card card = cardOf(req);
        String problem = problem(card);
        if (problem != null) {
            return reply(req, "GetToken", DECLINED, "Declined: " + problem, "GatewayResult", DECLINED,
                    "GatewayMessage", "Declined");
        }
        String pan = card.pan == null ? "0000" : card.pan;
        String token = String.format("9%011d", nextToken++) + pan.substring(pan.length() - 4);
        tokens.put(token, card);
        return reply(req, "GetToken", APPROVED, "Token issued.", "Token", token, "ExpirationDate", card.exp,
                "MaskedPan", mask(card), "CardType", cardType(card), "GatewayResult", "0",
                "GatewayMessage", "Approved");
    }

    private Card cardOf(Document req) {
        String pan = field(req, "PaymentAccountNumber");
        if (pan != null) {
            return new Card(pan, field(req, "ExpirationDate"), true);
        }
        String tags = field(req, "EMVTags");
        if (tags != null) {
            String chipPan = tlv(tags).get("5A");
            return new Card(chipPan == null ? null : chipPan.replace("F", ""), null, false);
        }
        String track = field(req, "Track2") != null ? field(req, "Track2")
                : field(req, "Track1") != null ? field(req, "Track1") : field(req, "TrackData");
        if (track == null) {
            return null;
        }
        if (field(req, "MSRKSN") != null) {
            return new Card(null, null, false);
        }
        Matcher m = TRACK.matcher(track);
        return m.find() ? new Card(m.group(1), m.group(3) + m.group(2), true) : new Card(null, null, true);
    }

    /** Why the card cannot be charged, or null when it can. */
    private static String problem(Card card) {
        if (card == null) {
            return "No card data.";
        }
        if (card.check && (card.pan == null || !luhn(card.pan))) {
            return "Card number fails the Luhn check.";
        }
        if (card.check && expired(card.exp)) {
            return "Card expired or expiration date missing.";
        }
        return null;
    }

    static boolean luhn(String pan) {
        if (!pan.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int digit = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** exp is MMYY; the card is good through the end of that month. */
    static boolean expired(String exp) {
        if (exp == null || !exp.matches("(0[1-9]|1[0-2])\\d\\d")) {
            return true;
        }
        YearMonth month = YearMonth.of(2000 + Integer.parseInt(exp.substring(2)), Integer.parseInt(exp.substring(0, 2)));
        return month.isBefore(YearMonth.now());
    }

    /** 8A with the authorization response code, and 91 (ARPC from 9F26 and that code, then the code). */
    static String issuerTags(String tags, String code) {
        String arc = String.format("%02X%02X", (int) code.charAt(0), (int) code.charAt(1));
        String cryptogram = tlv(tags).get("9F26");
        StringBuilder out = new StringBuilder("8A02").append(arc);
        if (cryptogram != null && cryptogram.length() == 16) {
            // Tag 91 here is 9F26 XORed with the two ARC bytes padded with zeros to eight bytes,
            // followed by the ARC itself. No key enters it, unlike EMV issuer authentication,
            // where the issuer computes the ARPC with a cryptographic key.
            String padded = arc + "000000000000";
            out.append("910A");
            for (int i = 0; i < 16; i += 2) {
                int b = Integer.parseInt(cryptogram.substring(i, i + 2), 16) ^ Integer.parseInt(padded.substring(i, i + 2), 16);
                out.append(String.format("%02X", b));
            }
            out.append(arc);
        }
        return out.toString();
    }

    /** Top-level tags of contiguous BER-TLV hex: tag hex -> value hex. */
    static Map<String, String> tlv(String hex) {
        Map<String, String> tags = new HashMap<>();
        String data = hex.toUpperCase();
        int i = 0;
        try {
            while (i + 4 <= data.length()) {
                int start = i;
                i += 2;
                if ((Integer.parseInt(data.substring(start, start + 2), 16) & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(data.substring(i, i + 2), 16) & 0x80) != 0) {
                        i += 2;
                    }
                    i += 2;
                }
                String tag = data.substring(start, i);
                int length = Integer.parseInt(data.substring(i, i + 2), 16);
                i += 2;
                if (length > 0x80) {
                    int bytes = length - 0x80;
                    length = Integer.parseInt(data.substring(i, i + 2 * bytes), 16);
                    i += 2 * bytes;
                }
                tags.put(tag, data.substring(i, i + 2 * length));
                i += 2 * length;
            }
        } catch (RuntimeException e) {
            // The tags read so far are kept; the rest is not TLV.
        }
        return tags;
    }

    private String keep(String kind, long amount, Card card, String state) {
        String reference = String.valueOf(nextReference++);
        transactions.put(reference, new Txn(kind, amount, card, state));
        return reference;
    }

    private String approved(Document req, String tag, String kind, String reference, long amount, Card card,
            String... more) {
        String[] fields = {"GatewayTransID", reference, "AuthorizedAmount", String.valueOf(amount),
                "OriginalAmount", String.valueOf(amount), "GatewayResult", "0", "GatewayMessage", "Approved",
                "TransactionDate", LocalDateTime.now().toString(), "CardType", cardType(card),
                "MaskedPan", mask(card), "ResponseTypeDescription", kind};
        String[] all = new String[fields.length + more.length];
        System.arraycopy(more, 0, all, 0, more.length);
        System.arraycopy(fields, 0, all, more.length, fields.length);
        return reply(req, tag, APPROVED, "Approved " + kind + ".", all);
    }

    /** The reply under tag; name/value pairs go into responseMessage, the first of a name wins. */
    private String reply(Document req, String tag, String code, String text, String... fields) {
        System.out.println(tag + " " + code + " " + text);
        StringBuilder xml = new StringBuilder("<").append(tag).append('>');
        element(xml, "TransactionID", field(req, "TransactionID"));
        element(xml, "RequestType", field(req, "RequestType"));
        element(xml, "ResponseCode", code);
        element(xml, "ResponseDescription", text);
        xml.append("<responseMessage>");
        for (int i = 0; i < fields.length; i += 2) {
            if (xml.indexOf("<" + fields[i] + ">") < 0) {
                element(xml, fields[i], fields[i + 1]);
            }
        }
        return xml.append("</responseMessage></").append(tag).append('>').toString();
    }

    private static String error(String code, String text) {
        System.out.println("ErrorResponse " + code + " " + text);
        StringBuilder xml = new StringBuilder("<ErrorResponse>");
        element(xml, "ResponseCode", code);
        element(xml, "ResponseDescription", text);
        return xml.append("</ErrorResponse>").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
        }
    }

    private static String mask(Card card) {
        return card == null || card.pan == null || card.pan.length() < 4 ? null
                : "************" + card.pan.substring(card.pan.length() - 4);
    }

    private static String cardType(Card card) {
        if (card == null || card.pan == null || card.pan.isEmpty()) {
            return null;
        }
        String pan = card.pan;
        return pan.startsWith("4") ? "Visa" : pan.startsWith("5") ? "MasterCard"
                : pan.startsWith("34") || pan.startsWith("37") ? "American Express"
                : pan.startsWith("6") ? "Discover" : "Other";
    }

    private static String authCode() {
        return String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
    }

    private static long cents(String amount) {
        try {
            return amount == null ? 0 : Long.parseLong(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(in);
    }

    /** The trimmed text of the first element with this local name, or null when absent or empty. */
    private static String field(Document document, String name) {
        Node node = document.getElementsByTagNameNS("*", name).item(0);
        String text = node == null ? "" : node.getTextContent().trim();
        return text.isEmpty() ? null : text;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
