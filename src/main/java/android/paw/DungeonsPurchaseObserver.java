/*
 * Reacts to in-app billing callbacks for the game. When billing is supported it restores past
 * transactions unless the activity's private preferences hold a true "db_initialized" flag.
 * Purchase responses clear PawAndroid.isInPurchasing, so a new purchase can start, and report the
 * product id to native code as success or failure. It is built and registered in
 * PawAndroid.onStart.
 */
package android.paw;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.example.dungeons.BillingService;
import com.example.dungeons.Consts;
import com.example.dungeons.PurchaseObserver;

public class DungeonsPurchaseObserver extends PurchaseObserver {

    private static final String TAG = "Dungeons";
    private static final String DB_INITIALIZED = "db_initialized";

    public DungeonsPurchaseObserver(Handler handler) {
        // Binds to PawAndroid.actInstance, which must already be set when this is constructed.
        super(PawAndroid.actInstance, handler);
    }

    private void restoreDatabase() {
        SharedPreferences prefs = PawAndroid.actInstance.getPreferences(Context.MODE_PRIVATE);
        // While the flag is missing or false, every supported-billing callback asks for a restore
        // again.
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            PawAndroid.mBillingService.restoreTransactions();
        }
    }

    @Override
    public void onBillingSupported(boolean supported) {
        if (supported) {
            restoreDatabase();
        }
    }

    @Override
    public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
                                      long purchaseTime, String developerPayload) {
        if (Consts.PurchaseState.PURCHASED == purchaseState) {

        }
    }

    @Override
    public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
        // Only RESULT_OK counts as success. A user cancel and every other code both end in
        // purchaseFailed.
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
            PawAndroid.isInPurchasing = false;
            PawAndroid.purchaseSucceed(request.mProductId);
        } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
            PawAndroid.isInPurchasing = false;
            PawAndroid.purchaseFailed(request.mProductId);
        } else {
            PawAndroid.isInPurchasing = false;
            PawAndroid.purchaseFailed(request.mProductId);
        }
    }

    @Override
    public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                                              Consts.ResponseCode responseCode) {
        if (responseCode == Consts.ResponseCode.RESULT_OK) {
        }

    }

}
