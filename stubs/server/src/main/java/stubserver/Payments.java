/*
 * Stand-in for the payment gateways and banks behind the backend. It answers unpaid: a payment
 * started through the stand-in server ends unpaid, and a reported bank payment is not confirmed.
 * Only test code (src/test) may call setPaid to make it answer paid; no HTTP path reaches it.
 */
package stubserver;

public final class Payments {

    private boolean paid;

    /** For tests only: whether the gateway reports the payments that end from now on as paid. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The gateway's answer for a payment that ends now. */
    synchronized boolean isPaid() {
        return paid;
    }

    /** A tracking code for a payment the gateway reports paid. */
    static String trackingCode(Store.Tx tx) {
        return String.valueOf(900000000L + tx.id);
    }
}
