package com.lannedor.billpay.AES_encription;

import com.google.gson.annotations.SerializedName;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Base of requests carrying AES-encrypted credentials.
 */
public class BaseRequest {
    public native String getAPIKey();

    @SerializedName("eauth")
    private String eauth;
    private transient Auth auth;
    public static char smsSeparator = ',';

    /**
     * Instantiates a new Base request.
     */
    public BaseRequest() {

    }

    public BaseRequest(Builder builder) {
        auth = new Auth.Builder().sessionId(builder.sessionId).username(builder.username).password(builder.password)
                .cvv2(builder.cvv2).expireDate(builder.expireDate)
                .pin(builder.pin).build();
        String authJson = "{";
        authJson += builder.sessionId != null ? "\"session_id\":\"" + jsonEscape(builder.sessionId) + "\"," : "";
        authJson += builder.username != null ? "\"username\":\"" + jsonEscape(builder.username) + "\"," : "";
        authJson += builder.password != null ? "\"password\":\"" + jsonEscape(builder.password) + "\"," : "";
        authJson += builder.cvv2 != null ? "\"cvv2\":\"" + jsonEscape(builder.cvv2) + "\"," : "";
        authJson += builder.expireDate != null ? "\"exp_date\":\"" + jsonEscape(builder.expireDate) + "\"," : "";
        authJson += builder.pin != null ? "\"pin\":\"" + jsonEscape(builder.pin) + "\"" : "";
        authJson = authJson.endsWith(",") ? authJson.substring(0, authJson.length() - 1) : authJson;
        authJson += "}";
        Key key = new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES");
        String rawEauth = AES.crypto(key, authJson, false);
        this.eauth = rawEauth == null ? "" : rawEauth;
    }

    /**
     * Escapes backslashes and quotes so a value stays inside its JSON string.
     */
    private static String jsonEscape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Gets the deposit credentials for an SMS.
     *
     * @return separator-prefixed username and password
     */
    protected String getDepositSmsAuth() {
        StringBuilder sb = new StringBuilder();
        sb.append(smsSeparator);
        sb.append(auth.getUsername());
        sb.append(smsSeparator);
        sb.append(auth.getPassword());
        return sb.toString();
    }

    protected String getCardSmsAuth() {

        StringBuilder sb = new StringBuilder();
        sb.append(smsSeparator);
        sb.append(auth.getExpireDate());
        sb.append(smsSeparator);
        sb.append(auth.getCvv2());
        sb.append(smsSeparator);
        sb.append(auth.getPin());
        return sb.toString();
    }

    /**
     * Gets eauth.
     *
     * @return the eauth
     */
    public String getEauth() {
        return eauth;
    }

    /**
     * The type Builder.
     */
    public static class Builder {
        private String sessionId;
        private String username;
        private String password;
        private String cvv2;
        private String expireDate;
        private String pin;

        /**
         * Instantiates a new Builder.
         */
        public Builder() {
        }

        /**
         * Instantiates a new Builder.
         *
         * @param authDataBase the auth database
         */
        public Builder(Builder authDataBase) {
            this.sessionId = authDataBase.getSessionId();
            this.username = authDataBase.getUsername();
            this.password = authDataBase.getPassword();
            this.cvv2 = authDataBase.getCvv2();
            this.expireDate = authDataBase.getExpireDate();
            this.pin = authDataBase.getPin();
        }

        /**
         * Session id builder.
         *
         * @param sessionId the id
         * @return the builder
         */
        public Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Username builder.
         *
         * @param username the username
         * @return the builder
         */
        public Builder username(String username) {
            this.username = username;
            return this;
        }

        /**
         * Password builder.
         *
         * @param password the password
         * @return the builder
         */
        public Builder password(String password) {
            this.password = password;
            return this;
        }

        /**
         * Cvv2 builder.
         *
         * @param cvv2 the cvv2
         * @return the builder
         */
        public Builder cvv2(String cvv2) {
            this.cvv2 = cvv2;
            return this;
        }


        /**
         * Expire date builder.
         *
         * @param expireDate the expire date
         * @return the builder
         */
        public Builder expireDate(String expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        /**
         * Pin builder.
         *
         * @param pin the pin
         * @return the builder
         */
        public Builder pin(String pin) {
            this.pin = pin;
            return this;
        }

        /**
         * Gets session id.
         *
         * @return the session id
         */
        public String getSessionId() {
            return sessionId;
        }

        /**
         * Gets username.
         *
         * @return the username
         */
        public String getUsername() {
            return username;
        }

        /**
         * Gets password.
         *
         * @return the password
         */
        public String getPassword() {
            return password;
        }

        /**
         * Gets cvv2.
         *
         * @return the cvv2
         */
        public String getCvv2() {
            return cvv2;
        }

        /**
         * Gets expire date.
         *
         * @return the expire date
         */
        public String getExpireDate() {
            return expireDate;
        }

        /**
         * Gets pin.
         *
         * @return the pin
         */
        public String getPin() {
            return pin;
        }

        /**
         * Build base request.
         *
         * @return the base request
         */
        public BaseRequest build() {
            return new BaseRequest(this);
        }
    }
}
