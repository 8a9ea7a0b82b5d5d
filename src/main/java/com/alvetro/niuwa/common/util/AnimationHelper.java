/*
 * Static helpers that animate a view's scale or alpha and switch its visibility. The scale-in and
 * scale-out methods use nineoldandroids property animators on scaleX and scaleY, and each one
 * makes the view visible when it starts. scaleOut and fadeOut set the view to GONE when they
 * finish. The fade and pulse methods use view animations, either loaded from resources or built as
 * ScaleAnimation. The two create methods start an animator that repeats forever and return it, so
 * stopping it is up to the caller.
 */
package com.alvetro.niuwa.common.util;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.alvetro.niuwa.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationHelper {
    public static final String TAG = AnimationHelper.class.getSimpleName();
    /**
     * Duration in milliseconds shared by the three scale transitions.
     */
    private static final int DURATION_MS = 300;

    /**
     * Scales both axes from "from" to "to" at the same time. With OvershootInterpolator(1.2f) the
     * scale briefly goes past "to" before settling, so a scale from 0 to 1 peaks slightly above 1.
     */
    public static void scaleFromTo(final View view, float from, float to) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator aX = ObjectAnimator.ofFloat(view, "scaleX", from, to).setDuration(DURATION_MS);
        ObjectAnimator aY = ObjectAnimator.ofFloat(view, "scaleY", from, to).setDuration(DURATION_MS);

        // An interpolator set on the AnimatorSet applies to every child animator, so both axes
        // follow the same overshoot curve.
        animatorSet.setInterpolator(new OvershootInterpolator(1.2f));
        animatorSet.playTogether(aX, aY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is made visible in the start callback, so the caller can pass in a
                // hidden view.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Detaching the listener on end or cancel drops the set's reference to this
                // anonymous listener and, through it, to the view.
                animation.removeAllListeners();
                view.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();
    }

    /**
     * Behaves like scaleFromTo(view, 0f, 1f): the same animators, interpolator and listener.
     */
    public static void scaleIn(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator aX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f).setDuration(DURATION_MS);
        ObjectAnimator aY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f).setDuration(DURATION_MS);

        animatorSet.setInterpolator(new OvershootInterpolator(1.2f));
        animatorSet.playTogether(aX, aY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                view.clearAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();
    }

    /**
     * Shrinks both axes from 1 to 0 with AccelerateDecelerateInterpolator, which has no overshoot,
     * so the scale stays between 1 and 0. When the animation finishes, the view is set to GONE so
     * it stops taking layout space.
     */
    public static void scaleOut(final View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator aX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0f).setDuration(DURATION_MS);
        ObjectAnimator aY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f).setDuration(DURATION_MS);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(aX, aY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Forces the view to be visible during the shrink, even if it was hidden before.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                view.clearAnimation();
                // On a normal end, GONE is posted and applied after this callback returns.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animation.removeAllListeners();
                view.clearAnimation();
                // On cancel, GONE is set at once, so a view whose shrink was interrupted still
                // ends up hidden.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animatorSet.start();
    }

    public static void fadeIn(@NonNull final View view) {
        // A view animation loaded from R.anim.fade_in. Unlike the property animators above, it
        // changes only how the view is drawn.
        final Animation fadeInAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_in);
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is switched to VISIBLE only once the animation reports that it has
                // started.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is detached before clearAnimation, so clearing cannot call back
                // into it.
                fadeInAnim.setAnimationListener(null);
                view.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeInAnim);
    }

    public static void fadeOut(@NonNull final View view) {
        // Visibility is left unchanged at the start; the view is only hidden once the fade
        // finishes.
        final Animation fadeOutAnim = AnimationUtils.loadAnimation(view.getContext(), R.anim.fade_out);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // GONE is posted rather than set at once, so the clearAnimation and listener
                // removal below run first, and the hide follows later.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.GONE);
                    }
                });
                view.clearAnimation();
                fadeOutAnim.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(fadeOutAnim);
    }

    /**
     * A two-step pop. The view grows from 0 to 1.1 around its centre in 200 ms. The end listener
     * then starts a second 200 ms animation from 1.1 back to 1, about 400 ms in all.
     */
    public static void pulse(final View view) {
        // RELATIVE_TO_SELF with 0.5f on both axes puts the pivot at the view's centre.
        Animation expandAnim = new ScaleAnimation(0, 1.1f, 0, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        final Animation restoreAnim = new ScaleAnimation(1.1f, 1f, 1.1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        expandAnim.setDuration(200);
        expandAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        expandAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Starting restoreAnim replaces expandAnim on the view, so the two steps never
                // overlap.
                view.startAnimation(restoreAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // restoreAnim is set up here, before expandAnim starts, so its duration and interpolator
        // are in place by the time the end listener runs it.
        restoreAnim.setDuration(200);
        restoreAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(expandAnim);
    }

    /**
     * Scales the view back and forth between 1 and 1.3 around its centre. REVERSE mode with
     * INFINITE repeat makes each 1000 ms leg alternate, first 1 to 1.3 and then 1.3 to 1. The
     * animation lasts until the view's animation is cleared or replaced.
     */
    public static void pulseLoop(final View view) {
        ScaleAnimation animation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setRepeatMode(ScaleAnimation.REVERSE);
        animation.setDuration(1000);
        animation.setRepeatCount(ScaleAnimation.INFINITE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The repeat is infinite, so this runs only if the animation is stopped from
                // outside. The parameter refers to the same object as the local variable.
                animation.setAnimationListener(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Starts at once and repeats forever; a repeat count of -1 equals ValueAnimator.INFINITE. Each
     * 2000 ms cycle goes 1 to 1.3 to 1 on both axes. The caller must cancel the returned set to
     * stop it.
     */
    public static AnimatorSet createPulseAnimator(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator aX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.3f, 1);
        ObjectAnimator aY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.3f, 1);
        float duration = 2000;
        aX.setDuration((long) duration);
        aY.setDuration((long) duration);
        aX.setRepeatCount(-1);
        aY.setRepeatCount(-1);

        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        // play(aX).with(aY) starts both axes together, the same scheduling as playTogether.
        animatorSet.play(aX).with(aY);
        animatorSet.start();
        return  animatorSet;
    }

    public static ObjectAnimator createBlinkAnimator(View view) {
        // Alpha goes 0 to 1, 0 to 1 within each 2000 ms cycle. With repeat count -1 and the
        // default RESTART mode, every new cycle jumps from fully opaque straight back to 0.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "alpha", 0F, 1F, 0F, 1F);
        animation.setRepeatCount(-1);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(2000);
        animation.start();
        return animation;
    }


}
