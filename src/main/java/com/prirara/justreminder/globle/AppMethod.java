package com.prirara.justreminder.globle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers shared by every screen: stored settings, date text, bundled files and info dialogs.
 */
public class AppMethod {

    /**
     * Returns false when the key was never stored.
     */
    public static boolean getBooleanPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns "" when the key was never stored.
     */
    public static String getStringPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static void setStringPreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns -1 when the key was never stored.
     */
    public static int getIntegerPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, -1);
    }

    public static void setIntegerPreference(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Rewrites text from inputPattern to outputPattern, or returns null when it does not parse.
     */
    public static String parseDateFormat(String text, String inputPattern, String outputPattern) {
        try {
            Date date = new SimpleDateFormat(inputPattern).parse(text);
            return new SimpleDateFormat(outputPattern).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readRawFileAsString(Context context, int rawId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static void showInfoDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("موافق", null).show();
    }

    /**
     * Shows the title and message in the given dialog; its one button runs listener, which
     * decides whether the dialog closes.
     */
    public static void showInfoDialogWithClick(Context context, Dialog dialog, String title, String message,
                                               View.OnClickListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView txtMessage = new TextView(context);
        txtMessage.setText(message);
        layout.addView(txtMessage);
        Button btnOk = new Button(context);
        btnOk.setText("موافق");
        btnOk.setOnClickListener(listener);
        layout.addView(btnOk);
        dialog.setTitle(title);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * Tints the view's background drawable to color ("#rrggbb").
     */
    public static void setDrawableColor(View view, String color) {
        view.getBackground().mutate().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
    }
}
