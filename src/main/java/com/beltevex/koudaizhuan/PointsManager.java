/*
 * Keeps the user's point balance and currency name in a private SharedPreferences file, with the
 * balance stored encrypted. savePoints turns the number into decimal text and encrypts it with a
 * key derived from the package name and a fresh random salt. It stores the Base64 ciphertext and
 * the hex salt side by side, and getPoints reverses those steps. addPoints and subPoints read,
 * check and save the balance under the instance lock, and every successful save notifies the
 * current listener.
 */
package com.beltevex.koudaizhuan;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltevex.koudaizhuan.util.AppLogger;

class PointsManager {
    private static PointsManager instance = null;
    /**
     * Starts as a logging listener; setListener(null) turns notifications off, since savePoints
     * checks for null.
     */
    PointsChangeListener listener = new LoggingPointsListener(this);

    /**
     * Created on the first call and returned as the same object afterwards.
     */
    public static PointsManager getInstance() {
        if(null == instance)
            instance = new PointsManager();

        return instance;
    }

    public String getCurrencyName(Context context) {
        String currencyName = null;
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "89438CB21161B4222CE47F9AD5AC0A2E", Context.MODE_PRIVATE);
            currencyName = new String(CryptoUtils.decodeBytes(
                prefs.getString("2DDC3147B8BAB43565B3287A6576EA9F", "56ev5YiG")));
        } catch (Exception e) {
            AppLogger.log("SDK", "getCurrencyName", e);
            currencyName = "积分";
        }
        return currencyName;
    }

    public void setListener(PointsChangeListener listener) {
        this.listener = listener;
    }

    public synchronized boolean addPoints(Context context, int points){
        boolean flag = false;
        try{
            if (points <= 0){
                AppLogger.log("SDK", "addPoints", "error: points negative");
                return flag;
            }
            // Since points is positive here, a result of zero or below can only come from int
            // wrap-around; for example, Integer.MAX_VALUE plus 1 turns negative and is refused.
            int newPoints = points + getPoints(context);

            if (newPoints <= 0) {
                AppLogger.log("SDK", "addPoints", "error: points overflow");
                return flag;
            }

            flag = savePoints(context, newPoints);

        }catch (Exception e){
            AppLogger.log("SDK", "addPoints", e);
        }

        return flag;

    }

    protected boolean setCurrencyName(Context context, String value) {
        boolean retValue = true;
        try{
            SharedPreferences prefs = context.getSharedPreferences("89438CB21161B4222CE47F9AD5AC0A2E", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("2DDC3147B8BAB43565B3287A6576EA9F",
                    CryptoUtils.encodeBytes(value.getBytes()));
            editor.commit();
        }catch (Exception e){
            retValue = false;
            AppLogger.log("SDK", "setCurrencyName", e);
        }
        return  retValue;
    }

    public synchronized int getPoints(Context context){
    	 int points = 0;
        try{
            SharedPreferences prefs = context.getSharedPreferences("89438CB21161B4222CE47F9AD5AC0A2E", Context.MODE_PRIVATE);
            // Both the ciphertext and its salt are needed. If either is missing, as before the
            // first save, the balance reads as 0.
            String encodedPoints = prefs.getString("41E9FCD8ED9F27A38F3526F9D2B74D3C", null);
            String saltHex = prefs.getString("E26F085B8BC51821170300832B0CE90A", null);
            if (encodedPoints != null && saltHex != null) {
                byte[] encrypted = CryptoUtils.decodeBytes(encodedPoints);
                byte[] decrypted = CryptoUtils.decryptPbe(encrypted,
                        CryptoUtils.encodeBytes(context.getPackageName().trim().getBytes()), CryptoUtils.fromHex(saltHex));
                points = Integer.parseInt(new String(decrypted));
                return points;
            }
        }catch (Exception e){
            // Any decryption or parse failure is logged and also yields 0, so callers see a
            // corrupt store the same way as an empty one.
            AppLogger.log("SDK", "getPoints", e);
        }

        return points;
    }


    public synchronized boolean subPoints(Context context, int points){
        boolean flag = false;
        try{

            if (points <= 0){
                AppLogger.log("SDK", "subPoints", "error: points negative");
                return false;
            }
            // Example: with a balance of 5, subtracting 8 gives -3 and is refused, while
            // subtracting 5 gives 0 and is saved.
            int newPoints = getPoints(context) - points;
            if (newPoints < 0) {
                AppLogger.log("SDK", "subPoints", "erro: points not enough");
                return flag;

            }
            flag = savePoints(context, newPoints);

        }catch (Exception e){
            AppLogger.log("SDK", "subPoints", e);
        }

        return flag;
    }

    /**
     * Synchronized on the same instance as addPoints and subPoints, which are reentrant callers,
     * so their read, check and save is not interleaved with another save through this instance.
     */
    public synchronized boolean savePoints(Context context, int points){
        boolean retValue = true;
        try{
            byte[] plain = (points + "").getBytes();
            String encodeKey = CryptoUtils.encodeBytes(context.getPackageName().trim().getBytes());
            // A new salt is drawn on every save and written next to the ciphertext. getPoints
            // needs both values from the same save to decrypt.
            byte[] salt = CryptoUtils.randomSalt();
            byte[] encrypted = CryptoUtils.encryptPbe(plain, encodeKey, salt);
            String saltHex = CryptoUtils.toHex(salt);
            String encodeEncrypted = CryptoUtils.encodeBytes(encrypted);
            SharedPreferences prefs = context.getSharedPreferences(
                    "89438CB21161B4222CE47F9AD5AC0A2E", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("41E9FCD8ED9F27A38F3526F9D2B74D3C", encodeEncrypted);
            editor.putString("E26F085B8BC51821170300832B0CE90A", saltHex);
            editor.commit();
            // The listener is told the new value only after commit and only if no earlier step
            // threw.
            if (listener != null) {
                listener.onPointsChanged(points);
            }
        }catch (Exception e){
            retValue = false;
            AppLogger.log("SDK", "savePoints", e);
        }

        return retValue;
    }
}
