// Stand-in for the store's billing client (com.example.dungeons): carries the service's answers, later,
// to the registered observer on its Handler.
package com.example.dungeons;

public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    static void checkBillingSupportedResponse(final boolean supported) {
        post(new Runnable() {
            public void run() {
                sPurchaseObserver.onBillingSupported(supported);
            }
        });
    }

    public static void responseCodeReceived(final BillingService.RequestPurchase request,
                                            final Consts.ResponseCode responseCode) {
        post(new Runnable() {
            public void run() {
                sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
            }
        });
    }

    static void responseCodeReceived(final BillingService.RestoreTransactions request,
                                     final Consts.ResponseCode responseCode) {
        post(new Runnable() {
            public void run() {
                sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
            }
        });
    }

    /**
     * In this stub answers are queued on the observer's Handler and arrive after the call returns;
     * the Dungeons sample's ResponseHandler calls the observer directly.
     */
    private static void post(Runnable answer) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.post(answer);
        }
    }
}
