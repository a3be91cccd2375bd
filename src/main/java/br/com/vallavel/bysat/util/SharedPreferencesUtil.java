/*
 * Static helpers that read, write and remove single typed entries in a named SharedPreferences
 * file, and wipe the app's stored preferences. Every method opens the file through the application
 * context in private mode, so the Context passed in only needs to reach its application.
 * Exceptions are never thrown to the caller: reads catch them, log them under TAG and return the
 * default (or null for readAll), while writes and removals return false. Writes go through commit,
 * so they finish before the method returns.
 */
package br.com.vallavel.bysat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

import net.grandcentrix.tray.AppPreferences;

/**
 ***************************************************************************************************
 *                                         Class Description:                                      *
 ***************************************************************************************************
 *
 *  Helper class para sharedPreferences
 *
 */
public final class SharedPreferencesUtil {

    /**
     * Log tag for every exception caught in this class.
     */
    public static final String TAG = "shared_pref_helper";

    /**
     * Método utilitário para leitura generica de todas as preferences para o arquivo informado.
     */
    public static Map<String, ?> readAll(Context context, String file) {

        // Stays null when opening or reading the file throws, so callers must handle null; a file
        // with no entries gives an empty map instead.
        Map<String, ?> mapPreferences = null;
        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            mapPreferences = sharedPref.getAll();

        } catch (Exception e) {

            Log.e(TAG, e.getMessage());
        }
        return mapPreferences;
    }

    /**
     * Método utilitário para leitura generica de boolean preferences para o arquivo informado.
     */
    public static boolean read(Context context, String file, String key, boolean defValue) {

        boolean value = defValue;
        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            // A value stored under the key with another type makes getBoolean throw
            // ClassCastException, which the catch turns into a return of defValue.
            value = sharedPref.getBoolean(key, defValue);

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return value;
    }

    /**
     * Método utilitário para leitura generica de String preferences para o arquivo informado.
     */
    public static String read(Context context, String file, String key, String defValue) {

        String value = defValue;
        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            // A missing key gives defValue; a non-String value under the key throws and also ends
            // in defValue through the catch.
            value = sharedPref.getString(key, defValue);

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return value;
    }

    /**
     * Método utilitário para leitura generica de long preferences para o arquivo informado.
     *
     */
    public static long read(Context context, String file, String key, long defValue) {

        long value = defValue;
        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            // An int stored under the key is not widened: getLong throws ClassCastException, and
            // defValue is returned.
            value = sharedPref.getLong(key, defValue);

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return value;
    }

    /**
     * Método utilitário para armazenar boolean preferences para o arquivo informado.
     */
    public static boolean write(Context context, String file, String key, boolean value) {

        boolean isSuccess = false;

        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(key, value);
            // commit blocks until the change is written. isSuccess turns true once commit has run
            // without throwing; the boolean commit returns is not checked.
            editor.commit();
            isSuccess = true;

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return isSuccess;
    }

    /**
     * Método utilitário para armazenar String preferences para o arquivo informado.
     */
    public static boolean write(Context context, String file, String key, String value) {

        boolean isSuccess = false;
        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            // Passing a null value is allowed by the editor and acts as removing the key.
            editor.putString(key, value);
            editor.commit();
            isSuccess = true;

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return isSuccess;
    }

    /**
     * Método utilitário para armazenar long preferences para o arquivo informado.
     */
    public static boolean write(Context context, String file, String key, long value) {

        boolean isSuccess = false;
        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(key, value);
            editor.commit();
            isSuccess = true;

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return isSuccess;
    }


    /**
     * Método utilitário para remover entrada das preferences para o arquivo informado.
     */
    public static boolean remove(Context context, String file, String key) {

        boolean isSuccess = false;
        try {

            SharedPreferences sharedPref
                    = context.getApplicationContext().getSharedPreferences(file, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            // Removing a key that is not present still commits and returns true.
            editor.remove(key);
            editor.commit();
            isSuccess = true;

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return isSuccess;
    }

    /**
     * Método utilitário para limpar todas as preferences do aplicativo.
     */
    public static boolean clear(Context context) {
    	
    	// The tray AppPreferences store is wiped first, outside the try block, so an exception
    	// there reaches the caller and the SharedPreferences file is not cleared.
    	new AppPreferences(context).wipe();
        boolean isSuccess = false;
        try {

            // Only the file named bysat_prefs is cleared here; files written under other names
            // through the helpers above keep their entries.
            SharedPreferences sharedPref
                    = context.getApplicationContext()
                             .getSharedPreferences("bysat_prefs", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.clear();
            editor.commit();
            isSuccess = true;

        } catch (Exception e) {

            Log.e(TAG, e.getMessage(), e);
        }
        return isSuccess;
    }

}
