package br.com.vallavel.bysat.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {

    private static final int DURATION = 300;

    /**
     * Shakes the view sideways, as for a refused input.
     */
    public static void shakeError(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(500);
        shake.setInterpolator(new CycleInterpolator(7));
        view.startAnimation(shake);
    }

    /**
     * The view is visible at once and fades in.
     */
    public static void fadeIn(View view) {
        fade(view, 0f, 1f);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The view is gone at once; its parent still draws it while it fades out.
     */
    public static void fadeOut(View view) {
        fade(view, 1f, 0f);
        view.setVisibility(View.GONE);
    }

    private static void fade(View view, float from, float to) {
        AlphaAnimation fade = new AlphaAnimation(from, to);
        fade.setDuration(DURATION);
        view.startAnimation(fade);
    }
}
