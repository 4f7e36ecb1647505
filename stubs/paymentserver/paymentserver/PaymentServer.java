// Stand-in for the payment gateway's REST backend that the io.mpos SDK talks to (the servers named
// in io.mpos...ProviderModeUrls), which can't be had here. A small working HTTP server on 127.0.0.1
// (port chosen free) that keeps its merchants, their readers, transaction sessions and
// transactions, and answers the endpoints the SDK's services call from what it was sent:
//   POST /login                                      JWT for {id, secret} (HS256, exp in 1 h)
//   POST /{v}/accounts/authenticate                  a profile's merchant credentials
//   POST /{v}/merchants/{mid}/transactionSessions    register (or create and execute) a transaction,
//                                                    booked under the terminal id of the reader sent
//   GET  /{v}/transactionSessions/{sid}              the session with readers and options
//   POST /{v}/transactionSessions/{sid}/payment      execute: card data present -> PENDING (authorized,
//                                                    awaiting finalization; a chip card gets the
//                                                    issuer's ARPC), none -> DECLINED
//   POST /{v}/transactionSessions/{sid}/finalize     approve and capture the authorized transaction
//   POST /{v}/transactionSessions/{sid}/void         void it (status ABORTED; DECLINED when the SDK's
//                                                    status details code is a DECLINED_... one)
//   POST /{v}/transactions/{id}/refunds              refund (all or part of what is left); answers
//                                                    with the refunded transaction
//   GET  /{v}/transactions/{id}                      lookup; receipts laid out when asked for
//   POST /{v}/transactions/{id}/receipts/{lang}      e-mail the customer receipt (kept in an outbox)
//   GET  /{v}/merchants/{mid}/transactions           the merchant's transactions, newest first
//   GET  /{v}/merchants/{mid}/readers                whitelisted readers and processing options
//   GET  /{v}/readers/{id}/required{Software,Firmware,Configuration}
//   GET  /{v}/sdk-configuration/feature-toggles      the merchant's switched-on SDK feature toggles
//   POST /{v}/metrics, /{v}/metricsBatches           kept as sent
// Requests authenticate with the SDK's merchant header ("merchantIdentifier=..,merchantSecretKey=..")
// or with a token from /login ("X-AUTH-JWT: Bearer .."); anything else gets 401. Finalize and void
// come without credentials (the SDK sends them so): the session they name stands for its merchant.
// Errors come as {"status":"error","error":{"errorCode":<SDK error type>,"errorDescription":..,
// "errorDeveloperDescription":..}}.
package paymentserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Runs a local JSON-over-HTTP server. handle holds the object's lock around route, so each request
 * and each synchronized public method use the shared maps one at a time. handle turns a Failure
 * into its status and error body, and any other runtime exception into 400 PARAMETER_INVALID.
 * route drops the version segment, finds the merchant, then dispatches on method and path. A
 * transaction goes from INITIALIZED to PENDING, or to DECLINED when there is no card data, then
 * from PENDING to APPROVED, and an APPROVED one can be refunded until nothing is left. addMerchant
 * must come before enableFeatureToggle and addReader, and start must run before getPort and
 * getBaseUrl.
 */
public final class PaymentServer {

    /** One e-mailed receipt: which transaction, to whom, in which language, and its lines. */
    public static final class SentReceipt {
        public final String transactionIdentifier;
        public final String emailAddress;
        public final String language;
        public final List<String> lines;

        SentReceipt(String transactionIdentifier, String emailAddress, String language, List<String> lines) {
            this.transactionIdentifier = transactionIdentifier;
            this.emailAddress = emailAddress;
            this.language = language;
            this.lines = lines;
        }
    }

    private static final class Merchant {
        final String identifier;
        final String secret;
        final ObjectNode details;
        final List<ObjectNode> readers = new ArrayList<>();
        final List<String> featureToggles = new ArrayList<>();

        Merchant(String identifier, String secret, ObjectNode details) {
            this.identifier = identifier;
            this.secret = secret;
            this.details = details;
        }
    }

    private static final class StoredTransaction {
        final String merchantIdentifier;
        final ObjectNode json;

        StoredTransaction(String merchantIdentifier, ObjectNode json) {
            this.merchantIdentifier = merchantIdentifier;
            this.json = json;
        }
    }

    private static final class Session {
        final String identifier;
        final String merchantIdentifier;
        final String transactionIdentifier;

        Session(String identifier, String merchantIdentifier, String transactionIdentifier) {
            this.identifier = identifier;
            this.merchantIdentifier = merchantIdentifier;
            this.transactionIdentifier = transactionIdentifier;
        }
    }

    /** A failed request: HTTP status, SDK error type and description. */
    private static final class Failure extends Exception {
        final int httpStatus;
        final String errorCode;

        Failure(int httpStatus, String errorCode, String description) {
            super(description);
            this.httpStatus = httpStatus;
            this.errorCode = errorCode;
        }
    }

    private static final Pattern MERCHANT_HEADER = Pattern.compile("merchantIdentifier=(.*?),merchantSecretKey=(.*)");
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private final ObjectMapper mapper = new ObjectMapper();
    private final byte[] tokenKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    private final Map<String, Merchant> merchants = new LinkedHashMap<>();
    private final Map<String, String> profiles = new LinkedHashMap<>();
    private final Map<String, StoredTransaction> transactions = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final List<SentReceipt> outbox = new ArrayList<>();
    private final List<JsonNode> metrics = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /** Starts listening on 127.0.0.1 at a free port. */
    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL, with a trailing slash, that the SDK's requests are pointed at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Adds a merchant with its credentials and the details its receipts show. */
    public synchronized void addMerchant(String identifier, String secret, String publicName, String address, String zip, String city) {
        ObjectNode details = mapper.createObjectNode();
        details.put("publicName", publicName);
        details.put("address", address);
        details.put("zip", zip);
        details.put("city", city);
        merchants.put(identifier, new Merchant(identifier, secret, details));
    }

    /** Switches an SDK feature toggle on for the merchant. */
    public synchronized void enableFeatureToggle(String merchantIdentifier, String toggle) {
        merchant(merchantIdentifier).featureToggles.add(toggle);
    }

    /** Adds an application profile whose login yields the merchant's credentials. */
    public synchronized void addProfile(String profileIdentifier, String profileSecret, String merchantIdentifier) {
        profiles.put(profileIdentifier + ":" + profileSecret, merchantIdentifier);
    }

    /**
     * Whitelists a reader for the merchant, with the terminal id (eight digits from merchant and
     * serial number) under which its transactions are booked; the required versions may be null.
     */
    public synchronized void addReader(String merchantIdentifier, String model, String serialNumber,
                                       String requiredSoftware, String requiredFirmware, String requiredConfiguration) {
        ObjectNode reader = mapper.createObjectNode();
        reader.put("identifier", UUID.randomUUID().toString());
        reader.put("terminalIdentifier", String.format(Locale.ROOT, "%08d", Math.abs((merchantIdentifier + "/" + serialNumber).hashCode()) % 100000000));
        reader.put("model", model);
        reader.put("status", "ACTIVE");
        ObjectNode details = reader.putObject("details");
        details.put("serialNo", serialNumber);
        details.put("transactionCounter", "0");
        ObjectNode requirements = reader.putObject("requirements");
        putRequirement(requirements, "software", requiredSoftware);
        putRequirement(requirements, "firmware", requiredFirmware);
        putRequirement(requirements, "configuration", requiredConfiguration);
        merchant(merchantIdentifier).readers.add(reader);
    }

    private void putRequirement(ObjectNode requirements, String name, String version) {
        if (version != null) {
            ObjectNode requirement = requirements.putObject(name);
            requirement.put("version", version);
            requirement.putObject("files");
        }
    }

    /**
     * Books an approved and captured card payment for the merchant, as a finished card payment at a
     * reader leaves it here, and returns its identifier.
     */
    public synchronized String bookCardPayment(String merchantIdentifier, BigDecimal amount, String currency, String subject,
                                               String scheme, String maskedAccount) {
        ObjectNode registration = mapper.createObjectNode();
        registration.put("amount", amount);
        registration.put("currency", currency);
        registration.put("type", "CHARGE");
        registration.put("subject", subject);
        ObjectNode transaction;
        try {
            transaction = createTransaction(merchant(merchantIdentifier), registration);
        } catch (Failure failure) {
            throw new IllegalArgumentException(failure.getMessage());
        }
        ObjectNode cardPresent = mapper.createObjectNode();
        cardPresent.put("paymentScheme", scheme);
        cardPresent.put("maskedAccountNumber", maskedAccount);
        cardPresent.put("mode", "ICC");
        execute(transaction, cardPresent);
        approve(transaction);
        return transaction.get("identifier").asText();
    }

    /** The transaction as the server keeps it, or null. */
    public synchronized JsonNode getTransaction(String identifier) {
        StoredTransaction stored = transactions.get(identifier);
        return stored == null ? null : stored.json.deepCopy();
    }

    public synchronized List<SentReceipt> getSentReceipts() {
        return new ArrayList<>(outbox);
    }

    public synchronized List<JsonNode> getMetrics() {
        return new ArrayList<>(metrics);
    }

    // ---- request handling ----------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonNode answer;
        try {
            synchronized (this) {
                answer = route(exchange);
            }
        } catch (Failure failure) {
            status = failure.httpStatus;
            ObjectNode error = mapper.createObjectNode();
            error.put("status", "error");
            ObjectNode details = error.putObject("error");
            details.put("errorCode", failure.errorCode);
            details.put("errorDescription", failure.getMessage());
            details.put("errorDeveloperDescription", failure.getMessage());
            answer = error;
        } catch (RuntimeException e) {
            status = 400;
            ObjectNode error = mapper.createObjectNode();
            error.put("status", "error");
            ObjectNode details = error.putObject("error");
            details.put("errorCode", "PARAMETER_INVALID");
            details.put("errorDescription", "Malformed request: " + e);
            answer = error;
        }
        byte[] body = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonNode route(HttpExchange exchange) throws IOException, Failure {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = readBody(exchange.getRequestBody());

        if (method.equals("POST") && path.equals("/login")) {
            return login(body);
        }
        String[] parts = path.replaceAll("^/+", "").split("/");
        // parts[0] is the API version (v1, v2, v2.1, ...)
        if (parts.length < 2) {
            throw new Failure(404, "SERVER_ERROR", "Unknown endpoint " + path);
        }
        String[] p = new String[parts.length - 1];
        System.arraycopy(parts, 1, p, 0, p.length);

        if (method.equals("POST") && p.length == 2 && p[0].equals("accounts") && p[1].equals("authenticate")) {
            return authenticateProfile(parseForm(body));
        }
        Merchant merchant;
        if (p[0].equals("transactionSessions") && p.length == 3 && (p[2].equals("finalize") || p[2].equals("void")) && sessions.containsKey(p[1])) {
            merchant = merchants.get(sessions.get(p[1]).merchantIdentifier);
        } else {
            merchant = authenticate(exchange);
        }

        if (p[0].equals("merchants") && p.length == 3) {
            if (!p[1].equals(merchant.identifier)) {
                throw new Failure(401, "SERVER_AUTHENTICATION_FAILED", "Not this merchant's resource");
            }
            if (method.equals("POST") && p[2].equals("transactionSessions")) {
                return registerSession(merchant, mapper.readTree(body));
            }
            if (method.equals("GET") && p[2].equals("transactions")) {
                return listTransactions(merchant);
            }
            if (method.equals("GET") && p[2].equals("readers")) {
                return wrap(readersData(merchant));
            }
        }
        if (p[0].equals("transactionSessions") && p.length >= 2) {
            Session session = session(merchant, p[1]);
            ObjectNode transaction = transactions.get(session.transactionIdentifier).json;
            if (method.equals("GET") && p.length == 2) {
                return wrap(sessionData(merchant, session));
            }
            if (method.equals("POST") && p.length == 3 && p[2].equals("payment")) {
                JsonNode payload = mapper.readTree(body);
                requireStatus(transaction, "INITIALIZED", "The transaction has been executed already");
                execute(transaction, payload.get("cardPresent"));
                return sessionInBody(merchant, session, query);
            }
            if (method.equals("POST") && p.length == 3 && p[2].equals("finalize")) {
                requireStatus(transaction, "PENDING", "Only an authorized transaction can be finalized");
                approve(transaction);
                return sessionInBody(merchant, session, query);
            }
            if (method.equals("POST") && p.length == 3 && p[2].equals("void")) {
                JsonNode payload = mapper.readTree(body);
                String code = payload.path("statusDetailsCode").asText("ABORTED_MERCHANT_ABORTED");
                // A void for a decline (card, terminal or verification) keeps the transaction declined.
                transaction.put("status", code.startsWith("DECLINED_") ? "DECLINED" : "ABORTED");
                setStatusDetails(transaction, code, "Transaction voided");
                return wrap(sessionData(merchant, session));
            }
        }
        if (p[0].equals("transactions") && p.length >= 2) {
            StoredTransaction stored = transaction(merchant, p[1]);
            if (method.equals("GET") && p.length == 2) {
                return inBody(stored.json, merchant, query);
            }
            if (method.equals("POST") && p.length == 3 && p[2].equals("refunds")) {
                JsonNode payload = mapper.readTree(body);
                refund(merchant, stored.json, payload);
                return inBody(stored.json, merchant, query);
            }
            if (method.equals("POST") && p.length == 4 && p[2].equals("receipts")) {
                JsonNode payload = mapper.readTree(body);
                return sendReceipt(merchant, stored.json, p[3], payload);
            }
        }
        if (p[0].equals("readers") && p.length == 3 && method.equals("GET")) {
            return requirement(merchant, p[1], p[2]);
        }
        if (method.equals("GET") && p.length == 2 && p[0].equals("sdk-configuration") && p[1].equals("feature-toggles")) {
            ObjectNode data = mapper.createObjectNode();
            ArrayNode toggles = data.putArray("featureToggles");
            for (String toggle : merchant.featureToggles) {
                toggles.add(toggle);
            }
            return wrap(data);
        }
        if (method.equals("POST") && p.length == 1 && (p[0].equals("metrics") || p[0].equals("metricsBatches"))) {
            metrics.add(mapper.readTree(body));
            return mapper.createObjectNode().put("status", "ok");
        }
        throw new Failure(404, "SERVER_ERROR", "Unknown endpoint " + method + " " + path);
    }

    // ---- authentication ------------------------------------------------------------------------

    private JsonNode login(String body) throws IOException, Failure {
        JsonNode credentials = mapper.readTree(body);
        Merchant merchant = merchants.get(credentials.path("id").asText());
        if (merchant == null || !merchant.secret.equals(credentials.path("secret").asText())) {
            throw new Failure(401, "SERVER_AUTHENTICATION_FAILED", "Unknown merchant or wrong secret");
        }
        ObjectNode answer = mapper.createObjectNode();
        answer.put("token", createToken(merchant.identifier));
        return answer;
    }

    private JsonNode authenticateProfile(Map<String, String> form) throws Failure {
        String merchantIdentifier = profiles.get(form.get("profileIdentifier") + ":" + form.get("profileSecret"));
        if (merchantIdentifier == null) {
            throw new Failure(401, "SERVER_UNKNOWN_USERNAME", "Unknown profile or wrong secret");
        }
        Merchant merchant = merchant(merchantIdentifier);
        ObjectNode data = mapper.createObjectNode();
        data.put("merchantIdentifier", merchant.identifier);
        data.put("merchantSecretKey", merchant.secret);
        return wrap(data);
    }

    private Merchant authenticate(HttpExchange exchange) throws Failure {
        String jwt = exchange.getRequestHeaders().getFirst("X-AUTH-JWT");
        if (jwt != null && jwt.startsWith("Bearer ")) {
            String merchantIdentifier = verifyToken(jwt.substring("Bearer ".length()));
            if (merchantIdentifier != null && merchants.containsKey(merchantIdentifier)) {
                return merchants.get(merchantIdentifier);
            }
            throw new Failure(401, "SERVER_AUTHENTICATION_FAILED", "Invalid or expired token");
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            Matcher matcher = MERCHANT_HEADER.matcher(authorization);
            if (matcher.find()) {
                Merchant merchant = merchants.get(matcher.group(1));
                if (merchant != null && merchant.secret.equals(matcher.group(2))) {
                    return merchant;
                }
            }
        }
        throw new Failure(401, "SERVER_AUTHENTICATION_FAILED", "Have you provided the correct merchant id and merchant secret?");
    }

    private String createToken(String merchantIdentifier) {
        Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
        ObjectNode header = mapper.createObjectNode().put("alg", "HS256").put("typ", "JWT");
        ObjectNode payload = mapper.createObjectNode().put("sub", merchantIdentifier).put("exp", System.currentTimeMillis() / 1000 + 3600);
        String unsigned = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encoder.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + encoder.encodeToString(sign(unsigned));
    }

    private String verifyToken(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(sign(parts[0] + "." + parts[1]));
        if (!expected.equals(parts[2])) {
            return null;
        }
        try {
            JsonNode payload = mapper.readTree(Base64.getUrlDecoder().decode(parts[1]));
            if (payload.path("exp").asLong() < System.currentTimeMillis() / 1000) {
                return null;
            }
            return payload.path("sub").asText();
        } catch (IOException e) {
            return null;
        }
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- transactions --------------------------------------------------------------------------

    /**
     * A registration carries either the transaction itself or, for create-and-execute, the
     * transaction and its execution.
     */
    private JsonNode registerSession(Merchant merchant, JsonNode payload) throws Failure {
        JsonNode registration = payload.has("transaction") ? payload.get("transaction") : payload;
        ObjectNode transaction = createTransaction(merchant, registration);
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), merchant.identifier, transaction.get("identifier").asText());
        sessions.put(session.identifier, session);
        if (payload.has("execution")) {
            execute(transaction, payload.get("execution").get("cardPresent"));
        }
        return wrap(sessionData(merchant, session));
    }

    private ObjectNode createTransaction(Merchant merchant, JsonNode registration) throws Failure {
        JsonNode amount = registration.get("amount");
        if (amount == null || !amount.isNumber() && !amount.isTextual()) {
            throw new Failure(400, "PARAMETER_MISSING", "amount is missing");
        }
        BigDecimal value = new BigDecimal(amount.asText());
        if (value.signum() < 0) {
            throw new Failure(400, "PARAMETER_INVALID", "amount must not be negative");
        }
        if (!registration.hasNonNull("currency")) {
            throw new Failure(400, "PARAMETER_MISSING", "currency is missing");
        }
        ObjectNode transaction = mapper.createObjectNode();
        String identifier = UUID.randomUUID().toString().replace("-", "");
        transaction.put("identifier", identifier);
        transaction.put("amount", value);
        transaction.put("currency", registration.get("currency").asText());
        transaction.put("type", registration.path("type").asText("CHARGE"));
        transaction.put("mode", "ONLINE");
        transaction.put("status", "INITIALIZED");
        transaction.put("created", formatDate(new Date()));
        transaction.put("captured", false);
        copyText(registration, transaction, "customIdentifier");
        copyText(registration, transaction, "subject");
        copyText(registration, transaction, "statementDescriptor");
        copyText(registration, transaction, "referencedTransactionIdentifier");
        copyText(registration, transaction, "workflow");
        copyText(registration, transaction, "localTimeZone");
        if (registration.has("details")) {
            transaction.set("details", registration.get("details").deepCopy());
        }
        for (ObjectNode reader : merchant.readers) {
            if (reader.at("/details/serialNo").asText().equals(registration.at("/reader/serialNumber").asText())) {
                transaction.putObject("clearingDetails").set("terminalIdentifier", reader.get("terminalIdentifier"));
            }
        }
        setStatusDetails(transaction, "INITIALIZED_SERVER", "Transaction registered");
        transactions.put(identifier, new StoredTransaction(merchant.identifier, transaction));
        return transaction;
    }

    /** The card data decides: with card data the payment is authorized, without it declined. */
    private void execute(ObjectNode transaction, JsonNode cardPresent) {
        if (cardPresent == null || cardPresent.isNull() || !cardPresent.hasNonNull("maskedAccountNumber")) {
            transaction.put("status", "DECLINED");
            setStatusDetails(transaction, "DECLINED_CARD_OR_TERMINAL_DECLINED", "No card data");
            return;
        }
        ObjectNode paymentDetails = transaction.putObject("paymentDetails");
        paymentDetails.put("scheme", cardPresent.path("paymentScheme").asText("UNKNOWN"));
        paymentDetails.put("source", cardPresent.path("mode").asText("UNKNOWN"));
        paymentDetails.put("maskedAccount", cardPresent.get("maskedAccountNumber").asText());
        if (cardPresent.hasNonNull("maskedTrack2")) {
            paymentDetails.put("maskedTrack2", cardPresent.get("maskedTrack2").asText());
        }
        if (cardPresent.hasNonNull("verificationMethod")) {
            paymentDetails.put("customerVerification", cardPresent.get("verificationMethod").asText());
        }
        if (paymentDetails.get("source").asText().endsWith("ICC")) {
            // The issuer's answer to the chip's cryptogram: authorisation response code 8A "00" (approved).
            paymentDetails.putObject("iccData").put("arpc", "8A023030");
        }
        ObjectNode clearing = transaction.withObjectProperty("clearingDetails");
        String authorizationCode = String.format(Locale.ROOT, "%06d", Math.abs(transaction.get("identifier").asText().hashCode()) % 1000000);
        clearing.put("authorizationCode", authorizationCode);
        clearing.put("transactionIdentifier", transaction.get("identifier").asText());
        transaction.put("status", "PENDING");
        setStatusDetails(transaction, "PENDING_WAITING_FOR_FINALIZATION", "Transaction authorized");
    }

    /** Finalizes an authorized transaction: approved, captured and refundable. */
    private void approve(ObjectNode transaction) {
        transaction.put("status", "APPROVED");
        transaction.put("captured", true);
        setStatusDetails(transaction, "APPROVED", "Transaction approved");
        ObjectNode refundDetails = transaction.putObject("refundDetails");
        refundDetails.put("status", "REFUNDABLE_PARTIAL_AND_FULL");
        refundDetails.put("amountRefundable", transaction.get("amount").decimalValue());
        refundDetails.putArray("refundTransactions");
    }

    /**
     * A refund of an approved transaction, of the amount sent or else all that is still refundable.
     * The refund becomes a transaction of its own that references the original, and the original
     * lists it in its refund details; the answer is the original with its new refund details.
     */
    private ObjectNode refund(Merchant merchant, ObjectNode original, JsonNode payload) throws Failure {
        if (!"APPROVED".equals(original.path("status").asText()) || !original.has("refundDetails")) {
            throw new Failure(400, "TRANSACTION_INVALID", "Only an approved payment can be refunded");
        }
        ObjectNode refundDetails = (ObjectNode) original.get("refundDetails");
        BigDecimal refundable = refundDetails.path("amountRefundable").decimalValue();
        BigDecimal amount = payload.hasNonNull("amount") ? new BigDecimal(payload.get("amount").asText()) : refundable;
        if (payload.hasNonNull("currency") && !payload.get("currency").asText().equals(original.get("currency").asText())) {
            throw new Failure(400, "PARAMETER_INVALID", "The refund's currency differs from the payment's");
        }
        if (refundable.signum() == 0) {
            throw new Failure(400, "TRANSACTION_INVALID", "The payment has been refunded already");
        }
        if (amount.signum() <= 0 || amount.compareTo(refundable) > 0) {
            throw new Failure(400, "PARAMETER_INVALID", "Refund amount " + amount.toPlainString() + " exceeds the refundable " + refundable.toPlainString());
        }
        ObjectNode registration = mapper.createObjectNode();
        registration.put("amount", amount);
        registration.put("currency", original.get("currency").asText());
        registration.put("type", "REFUND");
        registration.put("referencedTransactionIdentifier", original.get("identifier").asText());
        registration.put("subject", payload.hasNonNull("subject") ? payload.get("subject").asText() : original.path("subject").asText(null));
        if (payload.hasNonNull("customIdentifier")) {
            registration.put("customIdentifier", payload.get("customIdentifier").asText());
        }
        ObjectNode refund = createTransaction(merchant, registration);
        if (original.has("paymentDetails")) {
            refund.set("paymentDetails", original.get("paymentDetails").deepCopy());
        }
        refund.put("status", "APPROVED");
        refund.put("captured", true);
        setStatusDetails(refund, "APPROVED", "Refund approved");

        BigDecimal left = refundable.subtract(amount);
        refundDetails.put("amountRefundable", left);
        refundDetails.put("status", left.signum() == 0 ? "REFUNDED" : "REFUNDABLE_PARTIAL_AND_FULL");
        ObjectNode entry = ((ArrayNode) refundDetails.get("refundTransactions")).addObject();
        entry.put("identifier", refund.get("identifier").asText());
        entry.put("type", "REFUND");
        entry.put("status", "APPROVED");
        entry.put("amount", amount);
        entry.put("currency", refund.get("currency").asText());
        entry.put("created", refund.get("created").asText());
        entry.set("statusDetails", refund.get("statusDetails").deepCopy());
        return refund;
    }

    private JsonNode listTransactions(Merchant merchant) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("status", "ok");
        ArrayNode data = answer.putArray("data");
        List<StoredTransaction> own = new ArrayList<>();
        for (StoredTransaction stored : transactions.values()) {
            if (stored.merchantIdentifier.equals(merchant.identifier)) {
                own.add(stored);
            }
        }
        Collections.reverse(own);
        for (StoredTransaction stored : own) {
            data.add(stored.json.deepCopy());
        }
        return answer;
    }

    // ---- receipts ------------------------------------------------------------------------------

    private JsonNode sendReceipt(Merchant merchant, ObjectNode transaction, String language, JsonNode payload) throws Failure {
        String email = payload.path("emailAddress").asText("");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(400, "PARAMETER_INVALID", "Not an e-mail address: " + email);
        }
        ObjectNode receipt = layOutReceipt(merchant, transaction, "CUSTOMER", language);
        List<String> lines = new ArrayList<>();
        for (JsonNode line : receipt.get("lines")) {
            lines.add(line.asText());
        }
        outbox.add(new SentReceipt(transaction.get("identifier").asText(), email, language, lines));
        ObjectNode answer = mapper.createObjectNode();
        answer.put("status", "ok");
        answer.put("data", "sent");
        return answer;
    }

    /**
     * A transaction in a response body; the receipts are laid out only when the request asks for
     * them with fields[]=merchantReceipt{...} / customerReceipt{...}, in the language named there.
     */
    private JsonNode inBody(ObjectNode transaction, Merchant merchant, Map<String, List<String>> query) throws IOException {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("status", "ok");
        answer.set("data", transaction.deepCopy());
        embedReceipts(answer.putObject("embedded"), transaction, merchant, query);
        return answer;
    }

    /** A transaction session in a response body, with the receipts of its transaction when asked for. */
    private JsonNode sessionInBody(Merchant merchant, Session session, Map<String, List<String>> query) throws IOException {
        ObjectNode answer = wrap(sessionData(merchant, session));
        embedReceipts((ObjectNode) answer.get("embedded"), transactions.get(session.transactionIdentifier).json, merchant, query);
        return answer;
    }

    private void embedReceipts(ObjectNode embedded, ObjectNode transaction, Merchant merchant, Map<String, List<String>> query) throws IOException {
        List<String> fields = query.get("fields[]");
        if (fields != null) {
            for (String field : fields) {
                String name = field.contains("{") ? field.substring(0, field.indexOf('{')) : field;
                String language = "en";
                if (field.contains("{")) {
                    JsonNode options = mapper.readTree(field.substring(field.indexOf('{')));
                    language = options.path("locale").asText("en");
                }
                if (name.equals("merchantReceipt")) {
                    embedded.set("merchantReceipt", layOutReceipt(merchant, transaction, "MERCHANT", language));
                } else if (name.equals("customerReceipt")) {
                    embedded.set("customerReceipt", layOutReceipt(merchant, transaction, "CUSTOMER", language));
                }
            }
        }
    }

    private ObjectNode layOutReceipt(Merchant merchant, ObjectNode transaction, String copy, String language) {
        boolean german = language.toLowerCase(Locale.ROOT).startsWith("de");
        ObjectNode receipt = mapper.createObjectNode();
        List<String> lines = new ArrayList<>();
        ArrayNode merchantDetails = receipt.putArray("merchantDetails");
        addItem(merchantDetails, lines, "MerchantDetailsPublicName", "", merchant.details.path("publicName").asText(""));
        addItem(merchantDetails, lines, "MerchantDetailsAddress", "", merchant.details.path("address").asText(""));
        addItem(merchantDetails, lines, "MerchantDetailsZip", "", merchant.details.path("zip").asText(""));
        addItem(merchantDetails, lines, "MerchantDetailsCity", "", merchant.details.path("city").asText(""));

        String type = transaction.path("type").asText();
        receipt.set("receiptType", item(lines, "ReceiptType", "",
                copy.equals("MERCHANT") ? (german ? "Händlerbeleg" : "Merchant receipt") : (german ? "Kundenbeleg" : "Customer receipt")));
        receipt.set("transactionType", item(lines, "TransactionType", "",
                type.equals("REFUND") ? (german ? "Gutschrift" : "Refund") : (german ? "Zahlung" : "Payment")));
        receipt.set("identifier", item(lines, "Identifier", german ? "Transaktion" : "Transaction", transaction.path("identifier").asText()));
        receipt.set("subject", item(lines, "Subject", german ? "Betreff" : "Subject", transaction.path("subject").asText("")));
        receipt.set("amountAndCurrency", item(lines, "AmountAndCurrency", german ? "Betrag" : "Amount",
                formatAmount(transaction.path("amount").decimalValue(), transaction.path("currency").asText(), german)));
        Date created = parseDate(transaction.path("created").asText());
        receipt.set("date", item(lines, "Date", german ? "Datum" : "Date",
                new SimpleDateFormat(german ? "dd.MM.yyyy" : "yyyy-MM-dd", Locale.ROOT).format(created)));
        receipt.set("time", item(lines, "Time", german ? "Uhrzeit" : "Time", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(created)));

        ArrayNode paymentDetails = receipt.putArray("paymentDetails");
        JsonNode payment = transaction.path("paymentDetails");
        if (!payment.isMissingNode()) {
            addItem(paymentDetails, lines, "PaymentDetailsSchemeOrLabel", german ? "Karte" : "Card", payment.path("scheme").asText());
            addItem(paymentDetails, lines, "PaymentDetailsMaskedAccount", german ? "Kartennummer" : "Card number", payment.path("maskedAccount").asText());
        }
        ArrayNode clearingDetails = receipt.putArray("clearingDetails");
        JsonNode clearing = transaction.path("clearingDetails");
        if (!clearing.isMissingNode()) {
            addItem(clearingDetails, lines, "ClearingDetailsAuthorizationCode", german ? "Autorisierungscode" : "Authorization code", clearing.path("authorizationCode").asText());
            addItem(clearingDetails, lines, "ClearingDetailsTransactionIdentifier", german ? "Beleg-Nr." : "Receipt no.", clearing.path("transactionIdentifier").asText());
        }
        String status = transaction.path("status").asText();
        String statusText;
        if (status.equals("APPROVED")) {
            statusText = german ? "Zahlung erfolgreich" : "Payment approved";
        } else if (status.equals("DECLINED")) {
            statusText = german ? "Zahlung abgelehnt" : "Payment declined";
        } else {
            statusText = german ? "Zahlung nicht erfolgt" : "Payment not completed";
        }
        receipt.set("statusText", item(lines, "StatusText", "", statusText));
        receipt.put("signatureLineRequired", false);
        receipt.put("tipLineRequired", false);
        receipt.put("tipIncluded", false);
        ArrayNode lineArray = receipt.putArray("lines");
        for (String line : lines) {
            lineArray.add(line);
        }
        return receipt;
    }

    private ObjectNode item(List<String> lines, String key, String label, String value) {
        ObjectNode item = mapper.createObjectNode();
        item.put("key", key);
        item.put("label", label);
        item.put("value", value);
        lines.add(label.isEmpty() ? value : label + ": " + value);
        return item;
    }

    private void addItem(ArrayNode list, List<String> lines, String key, String label, String value) {
        if (value != null && !value.isEmpty()) {
            list.add(item(lines, key, label, value));
        }
    }

    private String formatAmount(BigDecimal amount, String currency, boolean german) {
        String plain = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        return german ? plain.replace('.', ',') + " " + currency : currency + " " + plain;
    }

    // ---- readers -------------------------------------------------------------------------------

    private ObjectNode readersData(Merchant merchant) {
        ObjectNode data = mapper.createObjectNode();
        ArrayNode readers = data.putArray("whitelistReaders");
        for (ObjectNode reader : merchant.readers) {
            readers.add(reader.deepCopy());
        }
        data.putObject("processingOptions");
        return data;
    }

    private JsonNode requirement(Merchant merchant, String readerIdentifier, String what) throws Failure {
        String name;
        switch (what) {
            case "requiredSoftware":
                name = "software";
                break;
            case "requiredFirmware":
                name = "firmware";
                break;
            case "requiredConfiguration":
                name = "configuration";
                break;
            default:
                throw new Failure(404, "SERVER_ERROR", "Unknown reader resource " + what);
        }
        for (ObjectNode reader : merchant.readers) {
            if (reader.get("identifier").asText().equals(readerIdentifier)) {
                JsonNode requirement = reader.path("requirements").path(name);
                ObjectNode data = mapper.createObjectNode();
                if (requirement.isMissingNode()) {
                    data.putObject("files");
                } else {
                    data.setAll((ObjectNode) requirement.deepCopy());
                }
                return wrap(data);
            }
        }
        throw new Failure(404, "ACCESSORY_NOT_WHITELISTED", "Reader " + readerIdentifier + " is not whitelisted");
    }

    // ---- helpers -------------------------------------------------------------------------------

    private ObjectNode sessionData(Merchant merchant, Session session) {
        ObjectNode data = readersData(merchant);
        data.put("identifier", session.identifier);
        data.put("status", "OK");
        data.set("transaction", transactions.get(session.transactionIdentifier).json.deepCopy());
        return data;
    }

    private ObjectNode wrap(JsonNode data) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("status", "ok");
        answer.set("data", data);
        answer.putObject("embedded");
        return answer;
    }

    private void requireStatus(ObjectNode transaction, String status, String description) throws Failure {
        if (!status.equals(transaction.path("status").asText())) {
            throw new Failure(400, "TRANSACTION_INVALID", description);
        }
    }

    private void setStatusDetails(ObjectNode transaction, String code, String text) {
        ObjectNode statusDetails = transaction.putObject("statusDetails");
        statusDetails.put("code", code);
        statusDetails.put("text", text);
        statusDetails.put("shortText", text);
    }

    private Merchant merchant(String identifier) {
        Merchant merchant = merchants.get(identifier);
        if (merchant == null) {
            throw new IllegalArgumentException("Unknown merchant " + identifier);
        }
        return merchant;
    }

    private Session session(Merchant merchant, String identifier) throws Failure {
        Session session = sessions.get(identifier);
        if (session == null || !session.merchantIdentifier.equals(merchant.identifier)) {
            throw new Failure(404, "TRANSACTION_SESSION_NOT_FOUND", "No transaction session " + identifier);
        }
        return session;
    }

    private StoredTransaction transaction(Merchant merchant, String identifier) throws Failure {
        StoredTransaction stored = transactions.get(identifier);
        if (stored == null || !stored.merchantIdentifier.equals(merchant.identifier)) {
            throw new Failure(404, "TRANSACTION_REFERENCE_NOT_FOUND", "No transaction " + identifier);
        }
        return stored;
    }

    private static void copyText(JsonNode from, ObjectNode to, String field) {
        if (from.hasNonNull(field)) {
            to.put(field, from.get(field).asText());
        }
    }

    private static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date parseDate(String text) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } catch (java.text.ParseException e) {
            return new Date(0);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String body = out.toString("UTF-8");
        return body.isEmpty() ? "{}" : body;
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return query;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : parseQuery(body).entrySet()) {
            form.put(entry.getKey(), entry.getValue().get(0));
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
