/*
 * Drives a tappable icon in a container whose label is hidden off-screen to the right behind a
 * negative end margin. setTextView and then setupShake must run first, because they capture the
 * text view, icon, container and layout params that every other method uses. startRotation wiggles
 * the icon; when that set ends, RotateAnimationListener calls playShakeCycle, which slides the
 * container left to reveal the label, waits a second, slides it back and hides the label. While
 * playShakeCycle restarts the rotation, each rotation end begins another cycle. The animating
 * flag, true during the outward slide, stops the initial state from collapsing the label
 * mid-slide.
 */
package com.bravimex.weathergo.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weathergo.R;

public class ShakeAnimationManager {
    Context context;
    private TextView textView;
    private ImageView iconView;
    RelativeLayout container;
    private RoundRectLayout roundLayout;

    private RelativeLayout.LayoutParams textLayoutParams;
    private ViewGroup.MarginLayoutParams containerParams;
    private String tag = "ShakeAnimationManager";
    /**
     * Created anew by each startRotation; RotateAnimationListener and cancelAnimations reach it
     * through this field.
     */
    Animation rotateAnim;
    AnimationSet animSet;
    /**
     * Holds whichever slide is current: first startTranslate's outward slide, then
     * ShakeRestartTask's return slide; it is null until the first cycle.
     */
    TranslateAnimation translateAnim = null;
    /**
     * Pixel width of the label plus its end margin, measured in setupShake; both the hiding margin
     * and the slide distance use it.
     */
    int textWidth;
    /**
     * True from the start to the end of the outward slide (ShakeTranslateListener sets and clears
     * it), and also settable through setAnimating.
     */
    boolean animating;

    /**
     * Chosen only in updateIconState's default branch; states 0 and 1 switch on it to pick the
     * highlighted or the plain drawable of the same kind.
     */
    private IconType iconType;

    enum IconType {
        REDPACKAGE,
        YUANBAO,
        GIFTPACKAGE
    }

    public ShakeAnimationManager(Context context) {
        this.context = context;
    }

    public void setAnimating(boolean ani){
        animating = ani;
    }

    public void setTextView(View textView) {
        this.textView = (TextView) textView;
    }

    @SuppressLint("ResourceAsColor")
    public void setupShake(ImageView iconView, RelativeLayout containerParent) {
        this.iconView = iconView;
        this.container = containerParent;
        roundLayout = new RoundRectLayout(context);
        roundLayout.setCornerRadius(500);
        roundLayout.setRoundMode(4);

        // Kept for playShakeCycle, which compares its width with textWidth before restarting the
        // rotation.
        textLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        textView.setText(AdSettings.getShakeText(context.getApplicationContext()));
        textView.setTextColor(0xFFFFFFFF);
        TextPaint paint = new TextPaint();
        paint.setTextSize(textView.getTextSize());
        ViewGroup.MarginLayoutParams textParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        // Width of the whole label at the view's current text size, plus its end margin; for
        // example, 120 px of text and an 8 px margin give 128, so the container's end margin
        // becomes -128.
        textWidth = (int) paint.measureText(textView.getText().toString(), 0, textView.getText().length())
        + textParams.getMarginEnd();
        Log.i(tag,"mTextWidthInScreen : "+ pxToDp(context,textWidth)+"    params.getMarginEnd() : " + pxToDp(context,textParams.getMarginEnd()) );

        // Hide the text off screen to the right; only the icon stays visible
        containerParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();

        containerParams.setMarginEnd(-textWidth);
        container.setLayoutParams(containerParams);
        container.setOnClickListener(new ShakeViewClickListener(this));

        // Any state other than 0 or 1 takes the initial branch, which collapses the label and
        // picks a random icon.
        updateIconState(2);
    }

    /**
     * Rounds to the nearest dp by adding 0.5 before truncating: 91 px at density 2.0 gives 45.5 +
     * 0.5 = 46. It is used only by the log line in setupShake.
     */
    public static int pxToDp(Context context, float pxValue) {
        return (int) (pxValue / (context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    @SuppressLint("WrongConstant")
    public void startRotation(float degree, long duration) {
        // Swings between -degree and +degree about a pivot of 0.5, 0.5.
        rotateAnim = new RotateAnimation(-degree, degree, Animation.RESTART, 0.5f, Animation.RESTART, 0.5f);
        // Each swing lasts a tenth of duration and plays once plus 10 repeats, alternating
        // direction; startRotation(10, 1000) gives swings of ±10 degrees in 100 ms legs.
        rotateAnim.setDuration(duration / 10);
        rotateAnim.setRepeatMode(Animation.REVERSE);
        rotateAnim.setRepeatCount(10);
        // Passing false lets the child keep its own interpolator; the set exists to carry
        // RotateAnimationListener.
        animSet = new AnimationSet(false);
        animSet.addAnimation(rotateAnim);
        animSet.setAnimationListener(new RotateAnimationListener(this));
        iconView.startAnimation(animSet);
    }

    // 0: text sliding in, 1: text hidden again, otherwise: initial state with a random icon
    void updateIconState(int state) {
        // Every call first shows the label and pushes it off-screen again; state 1, and the
        // default state when no slide is running, then collapse it.
        textView.setVisibility(View.VISIBLE);
        containerParams.setMarginEnd(-textWidth);
        container.setLayoutParams(containerParams);
        // State 0 arrives as the outward slide starts and swaps in the highlighted variant of the
        // current icon.
        if(state == 0) {
            switch (iconType) {
                case REDPACKAGE:
                    iconView.setImageResource(R.drawable.iv_btn_red_package2);
                    break;
                case YUANBAO:
                    iconView.setImageResource(R.drawable.iv_btn_yuanbao2);
                    break;
                case GIFTPACKAGE:
                    iconView.setImageResource(R.drawable.iv_btn_gift_package2);
                    break;
                default:
                    iconView.setImageResource(R.drawable.iv_btn_red_package2);
                    break;
            }
        } else if(state == 1) {
            // Hiding the label and resetting the margin to 0 shrinks the container to the icon
            // alone.
            textView.setVisibility(View.GONE);
            containerParams.setMarginEnd(0);
            container.setLayoutParams(containerParams);
            switch (iconType) {
                case REDPACKAGE:
                    iconView.setImageResource(R.drawable.iv_btn_red_package);
                    break;
                case YUANBAO:
                    iconView.setImageResource(R.drawable.iv_btn_yuanbao);
                    break;
                case GIFTPACKAGE:
                    iconView.setImageResource(R.drawable.iv_btn_gift_package);
                    break;
                default:
                    iconView.setImageResource(R.drawable.iv_btn_red_package);
                    break;
            }
        } else {
            // While an outward slide runs, the label is left laid out so it stays visible.
            if(!animating) {
                textView.setVisibility(View.GONE);
                containerParams.setMarginEnd(0);
                container.setLayoutParams(containerParams);
            }
            // The drawing cache is switched on and then off around the check, and the icon is
            // replaced only if getDrawingCache returns null; otherwise the current picture and
            // iconType stay.
            iconView.setDrawingCacheEnabled(true);
            if(iconView.getDrawingCache() == null) {
                // Roughly 30% yuanbao (0 to 0.3), 30% gift (above 0.3 and below 0.6) and 40% red
                // package (0.6 and up); for example, 0.45 picks the gift.
                double ran = Math.random();
                if (ran > 0.3f && ran < 0.6f) {
                    iconView.setImageResource(R.drawable.iv_btn_gift_package);
                    iconType = IconType.GIFTPACKAGE;
                } else if (ran >= 0.0 && ran <= 0.3f) {
                    iconView.setImageResource(R.drawable.iv_btn_yuanbao);
                    iconType = IconType.YUANBAO;
                } else {
                    iconView.setImageResource(R.drawable.iv_btn_red_package);
                    iconType = IconType.REDPACKAGE;
                }
                // Drops any background left over from a slide.
                container.setBackground(null);
            }
            iconView.setDrawingCacheEnabled(false);
        }
    }

    final void playShakeCycle() {
        // The rotation restarts only when the label's layout width is 0 or exactly textWidth,
        // while the slide starts every time; because each rotation end calls back here, a failed
        // test ends the repeating cycle.
        if (textLayoutParams.width == 0 || textLayoutParams.width == textWidth) {
            startRotation(10, 1000);
        }

        startTranslate();
    }

    private void startTranslate() {
        // Moves from 0 to -textWidth horizontally, so the container shifts left by the hidden
        // label's width and brings the label on screen.
        translateAnim = new TranslateAnimation(0, -textWidth, 0.0f, 0.0f);//视图在水平方向上进行位移。
        translateAnim.setDuration(1000);                            //动画持续时间
        // Holds the container at the shifted position after the slide, until ShakeRestartTask's
        // reverse slide replaces it.
        translateAnim.setFillAfter(true);
        container.startAnimation(translateAnim);
        // ShakeTranslateListener flags animating, highlights the icon and schedules the return
        // slide.
        translateAnim.setAnimationListener(new ShakeTranslateListener(this));
    }

    public void cancelAnimations() {
        if(translateAnim != null)
            translateAnim.cancel();
        if(rotateAnim != null)
            rotateAnim.cancel();
        if(animSet != null) {
            // Cancelling fires the set's end callback, whose listener would start the next cycle.
            animSet.setAnimationListener(null);
            animSet.cancel();
        }
    }
}
