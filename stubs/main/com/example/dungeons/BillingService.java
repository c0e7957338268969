// Stand-in for the store's billing client (com.example.dungeons): no store is reached. Billing is reported
// supported, no transaction is there to restore, and every purchase is answered unpaid.
package com.example.dungeons;

import android.content.Context;

public class BillingService {

    public class RequestPurchase {
        public final String mProductId;

        public RequestPurchase(String productId) {
            mProductId = productId;
        }
    }

    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        // no store service to bind to
    }

    public boolean checkBillingSupported() {
        ResponseHandler.checkBillingSupportedResponse(true);
        return true;
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        ResponseHandler.responseCodeReceived(new RequestPurchase(productId), Consts.ResponseCode.RESULT_USER_CANCELED);
        return true;
    }

    public boolean restoreTransactions() {
        ResponseHandler.responseCodeReceived(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK);
        return true;
    }
}
