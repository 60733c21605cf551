/*
 * An ImageButton that swaps its background between up to three drawables: the original background,
 * a pressed image and a current image. The pressed and current images are named by the onId and
 * crId XML attributes. The constructor captures the inflated background as the original and
 * registers the button as its own touch listener, so press feedback is handled in onTouch.
 * setCurrent and outCurrent toggle the current state, and press feedback is suppressed while the
 * button is current. The setOver* methods replace stored drawables at runtime and, for the pressed
 * and current images, also switch that feature on.
 */
package com.welvolor.cosplayshowcase.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.welvolor.cosplayshowcase_lite.R;

// 背景画像差し替え用のImageButtonを継承

public class OnImageButton extends ImageButton implements View.OnTouchListener {
    
    /**
     * This background is restored after a press or when leaving the current state. setOverImage
     * replaces it.
     */
    private Drawable oriDraw;
    private Drawable onDraw;
    private Drawable crDraw;
    
    /**
     * The field is public and writable, but only setCurrent and outCurrent also change the
     * background to match.
     */
    public boolean isCurrent = false;
    /**
     * Each flag turns true once its drawable exists. While a flag is false, the matching code in
     * onTouch or setCurrent/outCurrent does nothing.
     */
    public boolean onEnable = false;
    public boolean crEnable = false;
    
    //----------------------------------------------------------------------------------------
    public OnImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // onId is the pressed image and crId the current image. A result of 0 means the
        // attribute is absent, since 0 is never a valid resource id.
        TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.com_welvolor_cosplayshowcase_utils_OnImageButton);
        int onId = tArray.getResourceId(R.styleable.com_welvolor_cosplayshowcase_utils_OnImageButton_onId, 0);
        int crId = tArray.getResourceId(R.styleable.com_welvolor_cosplayshowcase_utils_OnImageButton_crId, 0);
        tArray.recycle();
        
        // This is read after super has applied the XML attributes, so it holds the background set
        // in the layout.
        oriDraw = getBackground();
        if (onId!=0) {onEnable = true;}
        if (crId!=0) {crEnable = true;}
        if (onEnable) {
            onDraw = this.getResources().getDrawable(onId);
        }
        if (crEnable) {
            crDraw = this.getResources().getDrawable(crId);
        }
        setOnTouchListener(this);
    }

    //----------------------------------------------------------------------------------------
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // No press feedback while the button is current, so the current image stays shown. Only
        // ACTION_DOWN, ACTION_UP and ACTION_CANCEL swap the background.
        if ((!isCurrent) && (onEnable)) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                setBackgroundDrawable(onDraw);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                setBackgroundDrawable(oriDraw);
            }
        }
        
        // Returning false leaves the event unconsumed, so the button's normal click handling still
        // runs after the swap.
        return false;
    }	

    //----------------------------------------------------------------------------------------
    public void setCurrent() {
        // Without a crId or a setOverCrImage call this does nothing, and isCurrent stays false.
        if (crEnable) {
            isCurrent = true;
            setBackgroundDrawable(crDraw);
        }
    }

    //----------------------------------------------------------------------------------------
    public void outCurrent() {
        // This also does nothing without a current image. Otherwise it restores oriDraw whether or
        // not the button was current.
        if (crEnable) {
            isCurrent = false;
            setBackgroundDrawable(oriDraw);
        }
    }

    //----------------------------------------------------------------------------------------
    public void setOverImage(int id) {
        // This shows the new image at once, even while the button is current, so a later touch or
        // outCurrent returns to it.
        oriDraw = this.getResources().getDrawable(id);
        setBackgroundDrawable(oriDraw);
    }
    public void setOverOnImage(int id) {
        // This only stores the drawable. Unlike setOverImage, it does not show it until the next
        // ACTION_DOWN.
        onEnable = true;
        onDraw = this.getResources().getDrawable(id);
    }
    public void setOverCrImage(int id) {
        // This enables the current state but does not show the drawable until setCurrent is
        // called, even if isCurrent is already true.
        crEnable = true;
        crDraw = this.getResources().getDrawable(id);
    }

}
