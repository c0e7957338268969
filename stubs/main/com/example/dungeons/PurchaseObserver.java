// Stand-in for the store's billing client (com.example.dungeons): the observer that the service's answers
// reach, on the observer's Handler.
package com.example.dungeons;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
    private final Handler mHandler;

    /**
     * The activity is ignored in this stub; the Dungeons sample's observer keeps it to start the
     * store's buy page.
     */
    public PurchaseObserver(Activity activity, Handler handler) {
        mHandler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
                                               long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                                                   Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                                                       Consts.ResponseCode responseCode);

    void post(Runnable answer) {
        mHandler.post(answer);
    }
}
