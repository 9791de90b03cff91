/*
 * Holds a user's credentials as fixed values: a Builder collects them one by one and build copies
 * its five credential values into a new Auth. Nothing in Auth can change after that, so one Auth
 * can be read many times with the same result.
 */
package com.lannedor.billpay.encryption.AES_encription;

/**
 * The credentials a BaseRequest carries: BaseRequest encrypts them into "eauth" and reads them
 * back for the SMS forms.
 */
public class Auth {

    private final String username;
    private final String password;
    private final String cvv2;
    private final String expireDate;
    private final String pin;

    /**
     * Values never set on the builder stay null, so callers must expect null from any getter.
     */
    private Auth(Builder builder) {
        username = builder.username;
        password = builder.password;
        cvv2 = builder.cvv2;
        expireDate = builder.expireDate;
        pin = builder.pin;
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
     * Each setter returns the same builder; build may be called again after more setters, giving a
     * new Auth while earlier ones keep their values.
     */
    public static class Builder {
        private String sessionId;
        private String username;
        private String password;
        private String cvv2;
        private String expireDate;
        private String pin;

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

        /**
         * Copies the builder's current values, not a link to the builder.
         */
        public Auth build() {
            return new Auth(this);
        }
    }
}
