package com.valtatec.siapdroid;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Test helper: starts the app as a launcher does, from its MAIN/LAUNCHER intent. */
public class Telas {

    public static Act_Main inicia() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("USUARIO", "usuario1").commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        ResolveInfo info = ctx.getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(ctx, info.activityInfo.name);
        Act_Main main = (Act_Main) Robolectric.buildActivity(Act_Main.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }
}
