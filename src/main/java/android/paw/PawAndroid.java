/*
 * Static bridge between native game code and Android: it holds the activity reference, plays
 * sounds through cached SoundProxy objects, starts in-app purchases, renders text into a
 * one-byte-per-pixel mask, hands raw resource file descriptors to native code and reports the
 * device language. actInstance must be set before any other call. onCreate must run before the
 * sound methods because it creates the sounds map, and onStart before purchase or onStop because
 * it creates the billing service and purchase database. Results return through the native methods,
 * and UI work is posted with runOnUiThread.
 */
package android.paw;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;

import com.example.dungeons.BillingService;
import com.example.dungeons.PurchaseDatabase;
import com.example.dungeons.ResponseHandler;
import com.cyrenor.happyfarm.R;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class PawAndroid {

    public static Activity actInstance;

    public static Handler mHandler;
    public static DungeonsPurchaseObserver mDungeonsPurchaseObserver;
    public static BillingService mBillingService;
    public static PurchaseDatabase mPurchaseDatabase;

    /**
     * Blocks a second purchase while one is pending; purchase itself clears it only when billing
     * is unsupported.
     */
    static boolean isInPurchasing = false;

    /**
     * Product id of the pending purchase, read later by the posted runnable.
     */
    static String pid;

    public static void onCreate() {
        sounds = new HashMap<String, SoundProxy>();
    }

    public static void onStart() {
        mHandler = new Handler();
        mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(actInstance);

        // Initialize the db
        mPurchaseDatabase = new PurchaseDatabase(actInstance);
        ResponseHandler.register(mDungeonsPurchaseObserver);
    }

    public static void onStop() {
        mPurchaseDatabase.close();
    }

    public static void onDestroy() {
    }

    public static void exitApp() {
        // finish is posted to the UI thread, so a caller on another thread returns at once.
        actInstance.runOnUiThread(new Runnable() {
            public void run() {
                actInstance.finish();
            }
        });
    }

    public static native void purchaseSucceed(String productid);

    public static native void purchaseFailed(String productid);

    public static native void setPackagePath(String path);

    // keeps the last '/' and everything after it
    public static String getSoundAndroidName(String snd) {
        // e.g. "sfx/click.mp3" gives "/click.mp3"; a name without '/' makes lastIndexOf return -1,
        // and substring then throws.
        return snd.substring(snd.lastIndexOf('/'));
    }

    /**
     * Keyed by the full sound name passed to playSound; nothing here removes entries, so each
     * player stays cached.
     */
    public static HashMap<String, SoundProxy> sounds;

    public static void playSound(String soundName, int loop) {
        // A cached sound just restarts; the loop flag is applied only when the sound is first
        // created.
        SoundProxy mp = sounds.get(soundName);
        if (mp != null) {
            mp._start();
        } else {
            try {
                // SoundProxy drops the leading '/', so the cached file is "click.mp3"; two names
                // with the same last segment share one file but get separate players.
                mp = new SoundProxy(getSoundAndroidName(soundName), "mp3");
                sounds.put(soundName, mp);
                // The order is required: _realise sets the data source, _prefetch prepares the
                // player, and only then can _start play. An IOException from the constructor
                // happens before put, so nothing is cached.
                mp._realise();
                mp._prefetch();
                mp._start();
                if (loop == 1) {
                    mp.setLoop(true);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopSound(String soundName) {
        SoundProxy mp = sounds.get(soundName);
        if (mp != null) {
            mp._stop();
        }
    }

    public static void pauseSound(String soundName) {
        SoundProxy mp = sounds.get(soundName);
        if (mp != null) {
            mp.pause();
        }
    }

    public static void resumeSound(String soundName) {
        SoundProxy mp = sounds.get(soundName);
        // Only a paused sound resumes; a stopped one stays silent until playSound is called again.
        if (mp != null && mp._state == SoundProxy.S_PAUSED) {
            mp._start();
        }
    }

    public static void purchase(String id) {
        if (!isInPurchasing) {
            isInPurchasing = true;
            pid = id;
            // Billing calls run on the UI thread; until the runnable runs, isInPurchasing already
            // refuses further requests.
            actInstance.runOnUiThread(new Runnable() {
                public void run() {

                    if (!mBillingService.checkBillingSupported()) {
                        isInPurchasing = false;
                        purchaseFailed(pid);
                    } else {
                        mBillingService.requestPurchase(pid, null);
                    }
                }
            });
        }
    }

    /**
     * Draws the text in opaque black at the given size and sends it to native code as a width ×
     * height mask.
     */
    public static void drawText(String mstr, int i, int sy, int color, int size) {

        Paint pt = new Paint();
        pt.setColor(0xFF000000);
        pt.setTextSize(size);
        Paint.FontMetrics fm = pt.getFontMetrics();
        //测量文本在屏幕上所占容纳box的宽度
        int iWordWidth = (int) pt.measureText(mstr);
        // Height runs from the font's top to its descent, rounded up, and drawing the baseline at
        // -fm.top puts the tallest glyph at row 0. An empty string measures 0 wide, which
        // Bitmap.createBitmap rejects.
        int iWordHigh = (int) Math.ceil(fm.descent - fm.top);
        Bitmap bmp = Bitmap.createBitmap(iWordWidth, iWordHigh, Bitmap.Config.ARGB_8888);
        //创建画布并将文字绘制到bmp上
        Canvas canvasTemp = new Canvas(bmp);
        canvasTemp.drawText(mstr, 0, 0 - fm.top, pt);
        // Pixels are stored row by row with a stride equal to the width, e.g. 40×12 text gives 480
        // entries.
        int[] buffer = new int[iWordWidth * iWordHigh];
        bmp.getPixels(buffer, 0, iWordWidth, 0, 0, iWordWidth, iWordHigh);
        byte[] array = intToByte(buffer);
        sendTextBuffer(array, iWordWidth, iWordHigh);
    }

    /**
     * Any nonzero ARGB pixel becomes 0xFF and only an exact 0 becomes 0, so anti-aliased edges
     * come out fully opaque and the mask has no partial values.
     */
    private static byte[] intToByte(int[] parValue) {
        byte[] retValue = new byte[parValue.length];
        for (int i = 0; i < parValue.length; i++) {
            int iRgb = parValue[i];
            if (iRgb != 0) {
                retValue[i] = (byte) 0xFF;
            } else {
                retValue[i] = 0;
            }
        }
        return retValue;
    }

    private static native void sendTextBuffer(byte[] data, int wid, int high);

    private static native int sendFileInf(FileDescriptor fd, long offset, long len);

    public static void getFileInf(String name) {

        AssetFileDescriptor afd = null;
        // Each known name maps to one raw resource, and any other name sends nothing. Native code
        // gets a descriptor plus offset and length because the resource sits inside the package
        // file.
        if (name.equals("res_2x.pak")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.res_2x);
        } else if (name.equals("chinese_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.chinese_text);
        } else if (name.equals("items.bin")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.items);
        } else if (name.equals("tw_farm")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.tw_farm);
        } else if (name.equals("en_farm_ui_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.en_farm_ui_text);
        } else if (name.equals("en_item_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.en_item_text);
        } else if (name.equals("ja_item_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.ja_item_text);
        } else if (name.equals("ja_farm_ui_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.ja_farm_ui_text);
        } else if (name.equals("zh_hans_item_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.zh_hans_item_text);
        } else if (name.equals("zh_hans_farm_ui_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.zh_hans_farm_ui_text);
        } else if (name.equals("zh_hant_item_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.zh_hant_item_text);
        } else if (name.equals("zh_hant_farm_ui_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.zh_hant_farm_ui_text);
        } else if (name.equals("out_text")) {
            afd = actInstance.getApplicationContext().getResources().openRawResourceFd(R.raw.out_text);
        }
        if (afd != null) {
            sendFileInf(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }

    }

    public static String getLocalLanguage() {
        // ISO3 codes are compared; e.g. Chinese in Taiwan gives "zho" and "TWN", which maps to
        // "zh-Hant". Only country "CHN" selects "zh-Hans", and every language other than Chinese
        // and Japanese yields "en".
        String d_iso_lan = Locale.getDefault().getISO3Language();
        String d_country = Locale.getDefault().getISO3Country();
        String ch = "zho";
        String ja = "jpn";
        String en = "eng";
        String CHINA = "CHN";
        String d_lan = "en";
        if (d_iso_lan.equals(ch)) {
            if (d_country.equals(CHINA)) {
                d_lan = "zh-Hans";
            } else {
                d_lan = "zh-Hant";
            }
        } else if (d_iso_lan.equals(ja)) {
            d_lan = "ja";
        } else if (d_iso_lan.equals(en)) {
            d_lan = "en";
        } else {
            d_lan = "en";
        }
        return d_lan;

    }
}
