/*
 * Request base that packs login and card credentials into a small JSON object, encrypts it through
 * AES.crypto and exposes the result as the serialized eauth field. Credentials arrive through the
 * nested Builder, whose build() runs the constructor; subclasses such as BillDepositPaymentRequest
 * extend both the class and its Builder. The plain credentials are also kept in a transient Auth
 * for building comma-separated SMS strings.
 */
package com.lannedor.billpay.encryption.AES_encription;

import com.google.gson.annotations.SerializedName;

import javax.crypto.spec.SecretKeySpec;

public class BaseRequest {

    /**
     * Native method: calling it needs a native library that registers it, or the JVM throws
     * UnsatisfiedLinkError.
     */
    public native String getAPIKey();

    /**
     * Transient so Gson skips it; it stays null after the no-argument constructor, so the SMS
     * getters need an instance made from a Builder.
     */
    private transient Auth auth;
    @SerializedName("eauth")
    private String eauth;

    public String getEauth() {
        return eauth;
    }

    public static char smsSeparator = ',';

    public BaseRequest(Builder builder) {

        // Collect the credentials, then encrypt them as JSON
        Auth.Builder auth = new Auth.Builder();
        auth.sessionId(builder.sessionId);
        auth.username(builder.username);
        auth.password(builder.password);
        auth.cvv2(builder.cvv2);
        auth.expireDate(builder.expireDate);
        auth.pin(builder.pin);

        this.auth = auth.build();

        // JSON is assembled by hand with only the non-null fields, and every field but pin adds a
        // trailing comma. Username "u" alone gives {"username":"u"}, and nothing set gives {}.
        String jsonSource = "{";
        if (builder.sessionId != null) {
            jsonSource += "\"session_id\":" + "\"" + escapeJson(builder.sessionId) + "\"" + ",";
        }
        if (builder.username != null) {
            jsonSource += "\"username\":" + "\"" + escapeJson(builder.username) + "\"" + ",";
        }
        if (builder.password != null) {
            jsonSource += "\"password\":" + "\"" + escapeJson(builder.password) + "\"" + ",";
        }
        if (builder.cvv2 != null) {
            jsonSource += "\"cvv2\":" + "\"" + escapeJson(builder.cvv2) + "\"" + ",";
        }
        if (builder.expireDate != null) {
            jsonSource += "\"exp_date\":" + "\"" + escapeJson(builder.expireDate) + "\"" + ",";
        }
        if (builder.pin != null) {
            jsonSource += "\"pin\":" + "\"" + escapeJson(builder.pin) + "\"";
        }

        // Drops the comma left behind when pin is null.
        if (jsonSource.endsWith(",")) {
            jsonSource = jsonSource.substring(0,jsonSource.length()-1);
        }
        jsonSource += "}";

        // Key bytes come from a fixed string, so every request is encrypted under the same key.
        SecretKeySpec secret = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");
        String encryptedEauth = AES.crypto
                (secret, jsonSource, false) ;
        // A null from AES.crypto is stored as an empty string.
        this.eauth = encryptedEauth == null ? "" : encryptedEauth;
    }

    // Escapes backslashes and quotes so a value cannot break out of its JSON string
    private static String escapeJson(String value) {
        // Backslashes are doubled first so the ones added before quotes are not doubled again: a"b
        // becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    public BaseRequest() {
    }

    /**
     * Username u and password p give ",u,p"; a null part is printed as "null".
     */
    protected String getDepositSmsAuth() {

        return smsSeparator + auth.getUsername() + smsSeparator + auth.getPassword();
    }

    /**
     * Order is separator, expiry, cvv2, pin.
     */
    protected String getCardSmsAuth() {
        return smsSeparator +
                auth.getExpireDate() + smsSeparator + auth.getCvv2() + smsSeparator + auth.getPin();
    }


    public static class Builder {

        private String sessionId;
        private String username;
        private String password;
        private String cvv2;
        private String expireDate;
        private String pin;


        public Builder() {
        }

        /**
         * Copies all six credentials so a subclass Builder can start from a filled base Builder.
         */
        public Builder(Builder source) {
            sessionId = source.getSessionId();
            username = source.getUsername();
            password = source.getPassword();
            cvv2 = source.getCvv2();
            expireDate = source.getExpireDate();
            pin = source.getPin();
        }

        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Builder cvv2(String cvv2) {
            this.cvv2 = cvv2;
            return this;
        }

        public Builder expireDate(String expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        public Builder pin(String pin) {
            this.pin = pin;
            return this;
        }

        public String getSessionId() {
            return sessionId;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }

        public String getCvv2() {
            return cvv2;
        }

        public String getExpireDate() {
            return expireDate;
        }

        public String getPin() {
            return pin;
        }

        /**
         * Each call re-runs the JSON assembly and the encryption.
         */
        public BaseRequest build() {
            return new BaseRequest(this);
        }
    }
}
