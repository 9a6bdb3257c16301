package com.lordalin.parkour.views;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.lordalin.parkour.utils.Tools;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Frame animations parsed from XML. Frames change after a count of updateFrame calls, not after
 * elapsed time.
 */
public class GL2DSprite implements Cloneable {
    // Width of the sprite.
    public int width;

    // Height of the sprite.
    public int height;

    // Current animation.
    public String currentAnim;

    // Current frame
    public int currentFrame;

    // Animations for the sprite.
    private Hashtable<String, AnimationSequence> animations;

    // Sprite bitmaps
    public Bitmap[] bitmaps;

    // Pause any animation in the character.
    private boolean pause;

    // Speed factor for the animation
    public float speedFactor = 1f;

    // Delay to change the animation
    private int waitDelay = 0;

    public GL2DSprite(XmlResourceParser xpp, String firstAnim, Bitmap... bitmaps) {
        // Set the bitmaps.
        this.bitmaps = bitmaps;

        // First animation
        currentAnim = firstAnim;

        // First frame
        currentFrame = 0;

        // Initial pause
        pause = false;

        // Parsing the resource
        parseSprite(xpp);
    }

    /**
     * Tag names match case-insensitively, and missing numeric attributes read as 0. Frame edges go
     * through Tools.dipToPixel, but the width and height attributes stay raw. Each animation is
     * stored at its end tag, so a repeated name replaces the earlier one. Any exception is logged
     * and ends parsing, keeping the animations stored so far. Examples are a frame before any
     * animation, or an animation with no name, since Hashtable rejects null keys.
     */
    private void parseSprite(XmlResourceParser xpp) {
        try {
            // We have an XML parser, now we create a table for every animation.
            animations = new Hashtable<String, AnimationSequence>();
            String currentAnim = new String();

            // Create the current animation.
            AnimationSequence animSequence = new AnimationSequence();

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().toLowerCase().equals("animations")) {
                        width = xpp.getAttributeIntValue(null, "width", 0);
                        height = xpp.getAttributeIntValue(null, "height", 0);
                    } else if (xpp.getName().toLowerCase().equals("animation")) {
                        // Create a new animation.
                        currentAnim = xpp.getAttributeValue(null, "name");
                        animSequence = new AnimationSequence();
                        animSequence.frames = new ArrayList<AnimationFrame>();
                        animSequence.loop = xpp.getAttributeBooleanValue(null, "loop", false);

                        animSequence.width = xpp.getAttributeIntValue(null, "width", 0);
                        animSequence.height = xpp.getAttributeIntValue(null, "height", 0);

                        animSequence.resIndex = xpp.getAttributeIntValue(null, "resIndex", 0);
                    } else if (xpp.getName().toLowerCase().equals("frame")) {
                        // Create a new frame for the animation.
                        AnimationFrame animFrame = new AnimationFrame();

                        Rect dim = new Rect();
                        dim.top = Tools.dipToPixel(xpp.getAttributeIntValue(null, "top", 0));
                        dim.bottom = Tools.dipToPixel(xpp.getAttributeIntValue(null, "bottom", 0));
                        dim.left = Tools.dipToPixel(xpp.getAttributeIntValue(null, "left", 0));
                        dim.right = Tools.dipToPixel(xpp.getAttributeIntValue(null, "right", 0));

                        animFrame.frameRect = dim;

                        animFrame.delay = xpp.getAttributeIntValue(null, "delay", 0);

                        // Adding the frame to the animation
                        animSequence.frames.add(animFrame);
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if (xpp.getName().toLowerCase().equals("animation")) {
                        // We finished an animation, add it to the hash with its name
                        animations.put(currentAnim, animSequence);
                    }
                }

                // Getting next tag
                eventType = xpp.next();
            }
        } catch (Exception e) {
            Log.e("ERROR", "ERROR IN SPRITE TILE CODE:" + e.toString());
        }
    }

    /**
     * currentAnim must name a parsed animation. waitDelay starts at 0, so the first call moves
     * from frame 0 to frame 1 at once. A frame then holds for round(delay * speedFactor) further
     * calls: delay 3 holds 4 calls at speedFactor 1, and 3 calls at 0.5. A non-looping animation
     * stays on its last frame.
     */
    public void updateFrame() {
        if (!pause) {
            if (waitDelay == 0) {
                AnimationSequence anim = animations.get(currentAnim);

                if (currentFrame == anim.frames.size() - 1) {
                    if (anim.loop) {
                        currentFrame = 0;
                    }
                } else {
                    currentFrame++;
                }

                // Calculate wait time
                AnimationFrame frame = anim.frames.get(currentFrame);
                waitDelay = Math.round(frame.delay * speedFactor);
            } else {
                waitDelay--;
            }
        }
    }

    /**
     * waitDelay is not reset, so the delay left from the previous frame runs out before frame 1.
     */
    public void changeAnimation(String currentAnim) {
        this.currentAnim = currentAnim;
        currentFrame = 0;
    }

    public boolean hasAnimation(String animation) {
        return animations.containsKey(animation);
    }

    /**
     * Always false for a looping animation.
     */
    public boolean hasAnimationFinished() {
        AnimationSequence anim = animations.get(currentAnim);
        return currentFrame == anim.frames.size() - 1 && !anim.loop;
    }

    public Hashtable<String, AnimationSequence> getAnimations() {
        return animations;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    /**
     * Creates a new instance of the object.
     * The clone is a new reference, it doesn't point to the original object.
     */
    @Override
    protected GL2DSprite clone() {
        // Shallow copy: the animations table and bitmaps are shared, while the current animation,
        // frame, delay and pause are copied. Clones therefore animate independently over the same
        // frames. The class implements Cloneable, so the catch is never reached.
        GL2DSprite object = null;

        try {
            object = (GL2DSprite) super.clone();
        } catch (CloneNotSupportedException e) {
        }

        return object;
    }
}
