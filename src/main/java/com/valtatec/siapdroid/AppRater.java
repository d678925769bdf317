/*
 * Counts app launches in a private preferences file named "apprater". Once enough launches and
 * days have passed since the first launch, it shows a dialog asking the user to rate the app in
 * the store. The dontshowagain flag is set only by the dialog's No button and stops all counting
 * and prompting. app_launched passes its editor to showRateDialog so that button can write the
 * flag later.
 */
package com.valtatec.siapdroid;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppRater {
    private final static String APP_TITLE = "SIAP - Questionário Digital";// App Name
    private final static String APP_PNAME = "com.valtatec.siapdroid";// Package Name

    /**
     * With both limits at 3, the prompt can appear from the third launch on, once 3 × 24 × 60 × 60
     * × 1000 = 259,200,000 ms have passed since the first launch; that product fits in an int.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Once the user has declined, the method returns here, so the counter stops growing as
        // well.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet, so this launch's time becomes
        // it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Both conditions must hold, and neither counter resets, so every later launch shows the
        // dialog again until the user picks No.
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Commits the count and the first-launch time. This runs after the dialog is shown but
        // before any button is tapped, so the No button has to commit again.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Avaliar " + APP_TITLE);

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView mText  = new TextView(mContext);
        mText.setText("Se você está gostando do App " + APP_TITLE + ", favor nos auxilie avaliando nosso software. Agradecemos por isso!");
        mText.setWidth(240);
        mText.setPadding(4, 0, 4, 10);

        linearLayout.addView(mText);

        Button btnRate = new Button(mContext);
        btnRate.setText("Avaliar " + APP_TITLE);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store page for the package through the market URI; no flag is written,
                // so the prompt can return on later launches.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + APP_PNAME)));
                dialog.dismiss();
            }
        });
        linearLayout.addView(btnRate);

        Button btnRemind = new Button(mContext);
        btnRemind.setText("Lembrar mais tarde");
        btnRemind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only closes the dialog, leaving the counters as they are, so the next launch
                // prompts again.
                dialog.dismiss();
            }
        });
        linearLayout.addView(btnRemind);

        Button btnNo = new Button(mContext);
        btnNo.setText("Não, obrigado");
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the flag that makes app_launched return at once on every later call.
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });
        linearLayout.addView(btnNo);

        dialog.setContentView(linearLayout);
        dialog.show();
    }
}
