/*
 * Plays the toolbar and plus-menu animations for views owned by ArScanActivity, using
 * ObjectAnimator on translation, alpha, scale and rotation grouped in AnimatorSet. The methods are
 * static and keep no fields; every call builds fresh animators and listeners from the views and
 * offsets passed in, so the caller's start and end values set the direction. While views move,
 * listeners turn off clicks on the plus button or on activity icons, and each method re-enables
 * them at the end as its own rules allow. startSecondactiontri opens the plus menu by starting
 * later stages from update callbacks, and startSecondactionforue closes it stage by stage through
 * end callbacks, finishing with startfirstaction.
 */
package com.lordator.happyzebra.ar.tool;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lordator.happyzebra.R;
import com.lordator.happyzebra.ar.com.garretix.secondeditionbanma.ArScanActivity;

@SuppressLint("NewApi")
public class AnimatorTool {
    /**
     * 两个图标同时做透明度渐变动画
     *
     * @param ifOpen
     * @param iv_location
     * @param iv_sousuo
     * @param start
     * @param end
     */

    public static void startfirstaction(boolean ifOpen, ImageView iv_location, ImageView iv_sousuo, float start, float end) {
        // Both animators share one start and end, so the two icons fade in lockstep; for example,
        // start 0 and end 1 fades both in, as startSecondactionforue does after its close
        // sequence.
        ObjectAnimator fadeInOut1 = ObjectAnimator.ofFloat(iv_location, "alpha",
                start, end);

        ObjectAnimator fadeInOut2 = ObjectAnimator.ofFloat(iv_sousuo, "alpha",
                start, end);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(fadeInOut1).with(fadeInOut2);
        // Opening takes 400 ms and closing 500 ms; the set's duration applies to each child
        // animator.
        if (ifOpen) {
            animSet.setDuration(400);
        } else {
            animSet.setDuration(500);
        }
        animSet.start();
    }

    /**
     * Slides rl_caozuo and ll_tool vertically, each over its own range, while fading iv_setting,
     * all in 200 ms; the ranges and ifOpenToolAnimator decide whether this opens or closes.
     */
    public static void startAnimatorTool(final ArScanActivity arScanActivity, final boolean ifOpenToolAnimator, final RelativeLayout rl_caozuo, final LinearLayout ll_tool, final ImageView iv_setting,
                                         final ImageView iv_sousuo, final ImageView iv_plus, float start, float end, float secondstart, float secondend, float alphastart, float alphaend, final boolean flag) {

        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(rl_caozuo,
                "translationY", start, end);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(
                ll_tool, "translationY", secondstart, secondend);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_setting, "alpha",
                alphastart, alphaend);

        final AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(200);
        // The plus button and six activity icons take no taps for the whole 200 ms, so a tap
        // cannot start another animation on the same views mid-run.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // ll_tool is made visible before it moves, so a list that was GONE can slide in;
                // this method never hides it again, even when closing.
                ll_tool.setVisibility(View.VISIBLE);
                iv_plus.setClickable(false);
                arScanActivity.getIv_mob().setClickable(false);
                arScanActivity.getIv_cleartool().setClickable(false);
                arScanActivity.getIv_food().setClickable(false);
                arScanActivity.getIv_face().setClickable(false);
                arScanActivity.getIv_halo().setClickable(false);
                arScanActivity.getIv_dublecard().setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The final state follows ifOpenToolAnimator, not the animated values: open shows
                // iv_setting and swaps the search icon to its close image, while closed removes
                // iv_setting from the layout.
                if (ifOpenToolAnimator) {
                    iv_setting.setVisibility(View.VISIBLE);
                    iv_sousuo.setImageResource(R.mipmap.iv_sousuo_close);
                } else {
                    iv_setting.setVisibility(View.GONE);
                    iv_sousuo.setImageResource(R.mipmap.iv_sousuo);
                }
                iv_plus.setClickable(true);
                // iv_plus is always re-enabled, but the six icons only when flag is true; with
                // flag false they stay unclickable until other code turns them back on.
                if (flag){
                    arScanActivity.getIv_mob().setClickable(true);
                    arScanActivity.getIv_cleartool().setClickable(true);
                    arScanActivity.getIv_food().setClickable(true);
                    arScanActivity.getIv_face().setClickable(true);
                    arScanActivity.getIv_halo().setClickable(true);
                    arScanActivity.getIv_dublecard().setClickable(true);
                }
            }
        });

        // All three animators play together, so none waits on another, and the listener above
        // fires once for the whole set.
        animSet.play(rotate2).with(rotate1).with(alpha);
        animSet.start();
    }

    /**
     * Does the same vertical slide as startAnimatorTool but for ll_tooltow, which also scales
     * evenly on both axes; for example, scalestart 0 and scaleend 1 grows it from nothing while it
     * moves. No clicks are disabled here.
     */
    public static void startToolTowAnimator(RelativeLayout rl_caozuo, LinearLayout ll_tooltow, float caozuostart, float caozuoend, float tooltowstart, float tooltowend, float scalestart, float scaleend) {

        ObjectAnimator rotate1 = ObjectAnimator.ofFloat(rl_caozuo,
                "translationY", caozuostart, caozuoend);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(
                ll_tooltow, "translationY", tooltowstart, tooltowend);
        // Visibility is tied to rotate2's start, which begins with the set because all four
        // animators play together.
        rotate2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ll_tooltow.setVisibility(View.VISIBLE);
            }
        });
        ObjectAnimator scanInOut1 = ObjectAnimator.ofFloat(ll_tooltow, "scaleX",
                scalestart, scaleend);
        ObjectAnimator scanInOut2 = ObjectAnimator.ofFloat(ll_tooltow, "scaleY",
                scalestart, scaleend);

        final AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(200);
        animSet.play(rotate2).with(rotate1).with(scanInOut1).with(scanInOut2);
        animSet.start();
    }

    /**
     * Moves both tool lists and the operation bar in one 200 ms step from offsets derived here.
     * With dimens 100 and dimensjian 20, ll_tool goes from 0 to 100, ll_tooltow from -100 to 100
     * and rl_caozuo from -180 to 0, while iv_setting fades from opaque to clear.
     */
    public static void startAllToolAnimator(final ArScanActivity arScanActivity,
                                            final boolean ifOpenToolAnimator, final RelativeLayout rl_caozuo,
                                            final LinearLayout ll_tool, final LinearLayout ll_tooltow,
                                            final ImageView iv_setting, final ImageView iv_sousuo,
                                            float dimens, float dimensjian) {
        final ObjectAnimator rotate1 = ObjectAnimator.ofFloat(ll_tool,
                "translationY", 0, dimens);
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(
                ll_tooltow, "translationY", -dimens, dimens);
        ObjectAnimator rotate3 = ObjectAnimator.ofFloat(rl_caozuo,
                "translationY", -(2 * dimens - dimensjian), 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(iv_setting, "alpha",
                1, 0);
        // The listener sits on rotate1 rather than on the set; every child shares the 200 ms and
        // starts together, so its start and end match the set's.
        rotate1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ll_tool.setVisibility(View.VISIBLE);

                // Only five icons are toggled here; unlike startAnimatorTool, the double-card icon
                // is left as it was.
                arScanActivity.getIv_mob().setClickable(false);
                arScanActivity.getIv_cleartool().setClickable(false);
                arScanActivity.getIv_food().setClickable(false);
                arScanActivity.getIv_face().setClickable(false);
                arScanActivity.getIv_halo().setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (ifOpenToolAnimator) {
                    iv_setting.setVisibility(View.VISIBLE);
                    iv_sousuo.setImageResource(R.mipmap.iv_sousuo_close);
                } else {
                    iv_setting.setVisibility(View.GONE);
                    iv_sousuo.setImageResource(R.mipmap.iv_sousuo);
                }

                // Unlike startAnimatorTool, there is no flag here, so the five icons always become
                // clickable again at the end.
                arScanActivity.getIv_mob().setClickable(true);
                arScanActivity.getIv_cleartool().setClickable(true);
                arScanActivity.getIv_food().setClickable(true);
                arScanActivity.getIv_face().setClickable(true);
                arScanActivity.getIv_halo().setClickable(true);
            }
        });

        final AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(200);
        animSet.play(rotate2).with(rotate1).with(rotate3).with(alpha);
        animSet.start();
    }


    /**
     * Opens the plus menu in three overlapping stages: the phone icon flies in, then the rotate
     * and video icons slide out together, then the video icon slides further on alone.
     */
    public static void startSecondactiontri(final ImageView iv_phone,
                                            final ImageView iv_rotate, final ImageView iv_plus,
                                            final ImageView iv_vedio,
                                            final RelativeLayout rl_operationtow,
                                            final ImageView iv_location,
                                            final ImageView iv_sousuo, boolean ifOpen,
                                            final float start, final float towstart) {

        // Disabled at once rather than in a start callback, and re-enabled only when the stage-two
        // set ends, so the plus button ignores taps throughout the chain.
        iv_plus.setClickable(false);

        // The phone starts 500 px to the left at a tenth of its size and reaches its place at full
        // size while turning once.
        ObjectAnimator fadeInOut1 = ObjectAnimator.ofFloat(iv_phone, "translationX",
                -500, 0);

        ObjectAnimator scanInOut1 = ObjectAnimator.ofFloat(iv_phone, "scaleX",
                0.1f, 1.0f);
        ObjectAnimator scanInOut2 = ObjectAnimator.ofFloat(iv_phone, "scaleY",
                0.1f, 1.0f);
        // once the phone icon is almost in place, slide the rotate and video icons out
        fadeInOut1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Each call builds its own listener, so this flag resets per call; it is separate from
            // the inner listener's flag of the same name.
            private boolean started;

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float valuephone = (Float) valueAnimator.getAnimatedValue();


                // The value runs from -500 to 0, so this holds only in the last 5 px of travel.
                // The set starts on the first frame in that range only.
                if (valuephone > -5 && !started) {
                    started = true;
                    // In stage two, both icons move from 0 to start over 200 ms while iv_rotate
                    // turns from -90 to 0, so the video icon travels with the rotate icon here.
                    ObjectAnimator fadeInOutrotate = ObjectAnimator.ofFloat(iv_rotate,
                            "translationX", 0, start);
                    ObjectAnimator f2 = ObjectAnimator.ofFloat(iv_vedio,
                            "translationX", 0, start);
                    ObjectAnimator rotate = ObjectAnimator.ofFloat(iv_rotate,
                            "rotation", -90, 0);


                    fadeInOutrotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        private boolean started;

                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            float valuerotate = (Float) valueAnimator.getAnimatedValue();
                            // The value runs from 0 to start, so whether and when this holds
                            // depends on the sign of start; the video icon's slide starts once.
                            if (valuerotate > -5 && !started) {
                                started = true;
                                // x and y work out to y = 2 * start whatever towstart is; for
                                // example, start 150 and towstart 40 give x 110 and y 300, so the
                                // video icon moves on from start to double it.
                                float x = start - towstart;
                                float y = start + x + towstart;
                                ObjectAnimator f2 = ObjectAnimator.ofFloat(iv_vedio,
                                        "translationX", start, y);
                                ObjectAnimator re = ObjectAnimator.ofFloat(iv_vedio,
                                        "rotation", -90, 0);
                                final AnimatorSet aSet = new AnimatorSet();
                                aSet.play(re).with(f2);
                                aSet.setDuration(200);
                                aSet.start();
                            }

                        }
                    });

                    final AnimatorSet animSet = new AnimatorSet();
                    animSet.play(rotate).with(fadeInOutrotate).with(f2);
                    // iv_rotate shows as stage two starts; iv_vedio becomes visible only when this
                    // set ends, which is also when the plus button takes taps again.
                    animSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            iv_rotate.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            iv_vedio.setVisibility(View.VISIBLE);
                            iv_plus.setClickable(true);
                        }
                    });
                    animSet.setDuration(200);
                    animSet.start();
                }
            }
        });
        ObjectAnimator phonerotate = ObjectAnimator.ofFloat(iv_phone,
                "rotation", 0, 360);
        // The plus icon turns 135 degrees as the menu opens; startSecondactionforue turns it using
        // the caller's tristart and triend.
        ObjectAnimator rotate2 = ObjectAnimator.ofFloat(iv_plus,
                "rotation", 0, 135);

        final AnimatorSet animSet = new AnimatorSet();
        animSet.play(fadeInOut1).with(phonerotate).with(rotate2).with(scanInOut1).with(scanInOut2);
        animSet.setDuration(400);
        // rl_operationtow and the phone become visible as the 400 ms set starts, before the update
        // listener can launch stage two.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                rl_operationtow.setVisibility(View.VISIBLE);
                iv_phone.setVisibility(View.VISIBLE);
            }
        });
        animSet.start();
    }

    /**
     * Closes the menu in reverse, strictly one stage after another: the video icon goes out (200
     * ms), the rotate icon comes back (400 ms), then the phone leaves (400 ms), about a second
     * before the plus button is clickable again.
     */
    public static void startSecondactionforue(boolean isTablet, final ImageView iv_phone,
                                              final ImageView iv_rotate, final ImageView iv_plus,
                                              final ImageView iv_vedio, final float start,
                                              final float end, final float tristart, final float triend,
                                              final ImageView iv_location, final ImageView iv_sousuo,
                                              final boolean ifOpen, final float jiange, final float towstart) {
        iv_plus.setClickable(false);
        // y equals 2 * jiange, so when jiange equals the start passed to startSecondactiontri, the
        // video icon returns from where that method left it, for example from 300 back to 150.
        float x = jiange - towstart;
        float y = x + jiange + towstart;
        ObjectAnimator oneInOut = ObjectAnimator.ofFloat(iv_vedio,
                "translationX", y, jiange);

        // The plus rotation runs alongside, started from this callback with its own 400 ms, so it
        // outlasts the 200 ms video stage.
        oneInOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                ObjectAnimator rotate2 = ObjectAnimator.ofFloat(iv_plus,
                        "rotation", tristart, triend);
                rotate2.setDuration(400);
                rotate2.start();

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The video icon is hidden once its slide ends, before the rotate icon moves back
                // to 0.
                iv_vedio.setVisibility(View.GONE);
                ObjectAnimator fadeInOutrotate = ObjectAnimator.ofFloat(iv_rotate,
                        "translationX", jiange, 0);
                fadeInOutrotate
                        .addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                iv_rotate.setVisibility(View.GONE);
                                // Only after the rotate icon is gone do the location and search
                                // icons fade in from 0 to 1 and the phone leave, mirroring its
                                // entry: out to -500 px, down to a tenth of its size, one turn
                                // back.
                                startfirstaction(ifOpen, iv_location, iv_sousuo, 0, 1);
                                ObjectAnimator fadeInOut1 = ObjectAnimator
                                        .ofFloat(iv_phone, "translationX",
                                                0, -500);
                                ObjectAnimator phonerotate = ObjectAnimator
                                        .ofFloat(iv_phone, "rotation", 360, 0);
                                ObjectAnimator scanInOut1 = ObjectAnimator.ofFloat(iv_phone, "scaleX",
                                        1.0f, 0.1f);
                                ObjectAnimator scanInOut2 = ObjectAnimator.ofFloat(iv_phone, "scaleY",
                                        1.0f, 0.1f);
                                AnimatorSet animSet = new AnimatorSet();
                                animSet.play(fadeInOut1).with(phonerotate).with(scanInOut1).with(scanInOut2);
                                animSet.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        // The plus button takes taps again only here, at the end
                                        // of the last stage.
                                        iv_plus.setClickable(true);
                                    }
                                });
                                animSet.setDuration(400);
                                animSet.start();
                            }
                        });

                ObjectAnimator rotate = ObjectAnimator.ofFloat(iv_rotate,
                        "rotation", 360, 0);
                AnimatorSet aSet = new AnimatorSet();
                aSet.play(fadeInOutrotate).with(rotate);
                aSet.setDuration(400);
                aSet.start();

            }
        });
        ObjectAnimator onerotate = ObjectAnimator.ofFloat(iv_vedio,
                "rotation", 0, -90);
        AnimatorSet oneanimSet = new AnimatorSet();
        // The set's 200 ms applies to both children, so oneInOut's end, which drives the next
        // stage, comes after 200 ms.
        oneanimSet.setDuration(200);
        oneanimSet.play(onerotate).with(oneInOut);
        oneanimSet.start();
    }
}
