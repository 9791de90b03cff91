/*
 * Stand-in for the payment gateways and banks behind the backend. It answers unpaid: a payment
 * started through the stand-in server ends unpaid, and a reported bank payment is not confirmed.
 * Only test code (src/test) may hand the server a gateway that answers paid; no HTTP path reaches it.
 */
package stubserver;

public class Payments {

    /** The gateway's answer for a payment that ends now: never paid. */
    protected boolean isPaid() {
        return false;
    }

    /** A tracking code for a payment the gateway reports paid. */
    static String trackingCode(Store.Tx tx) {
        return String.valueOf(900000000L + tx.id);
    }
}
