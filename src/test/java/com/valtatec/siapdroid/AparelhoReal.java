/*
 * Registers shadows with no methods, so Robolectric adds no behaviour to these framework classes.
 */
package com.valtatec.siapdroid;

import android.app.TabActivity;
import android.provider.MediaStore;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity and TabHost keep tabs in a detached stand-in, so no
 * tab content is ever shown, and its MediaStore.Images.Media.getBitmap hands out a bitmap for any
 * file, even a missing one. These replace them with nothing: the framework's real code runs, as on
 * a device (registered in robolectric.properties).
 */
public class AparelhoReal {
    /**
     * Each shadow extends the shadow of its class's superclass (ActivityGroup, ViewGroup), so
     * shadowing of inherited members still applies; TabSpec and Media extend Object, so their
     * shadows extend nothing.
     */
    @Implements(TabActivity.class)
    public static class Atividade extends ShadowActivityGroup {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Aba {
    }

    @Implements(MediaStore.Images.Media.class)
    public static class Imagens {
    }
}
