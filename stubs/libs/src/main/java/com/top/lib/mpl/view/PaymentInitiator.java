// Stand-in for the payment SDK com.top.lib.mpl, which no registry here serves. This is the
// gateway's payment screen, and as a billing stand-in it never takes a payment: it finishes at
// once with the answer each caller reads as cancelled (unpaid). Nothing in it can answer paid.
package com.top.lib.mpl.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentInitiator extends Activity {

    /** Result for a "Type" 1 request (building invoices): the caller's "cancelled" code. */
    static final int RESULT_TYPE_1_CANCELLED = 2;
    /** Result for a "Type" 2 request (bills): the caller's "cancelled" code. */
    static final int RESULT_TYPE_2_CANCELLED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent() != null ? getIntent().getStringExtra("Type") : null;
        Intent answer = new Intent();
        answer.putExtra("errorType", 1);
        if ("1".equals(type)) {
            setResult(RESULT_TYPE_1_CANCELLED, answer);
        } else if ("2".equals(type)) {
            setResult(RESULT_TYPE_2_CANCELLED, answer);
        } else {
            setResult(RESULT_CANCELED, answer);
        }
        finish();
    }
}
