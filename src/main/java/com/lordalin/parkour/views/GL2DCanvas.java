package com.lordalin.parkour.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLUtils;

import com.lordalin.parkour.model.Platform;
import com.lordalin.parkour.utils.Tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.khronos.opengles.GL10;

/**
 * A textured or solid-colour quad drawn in GL units, which GL2DRenderer sets to one per pixel with
 * the origin at the bottom-left. Every constructor issues GL calls, so it must run on the GL
 * thread with a current context.
 */
public class GL2DCanvas implements Cloneable {

    public int mTextureId = 0;

    public boolean show = true;
    public float x;
    public float y;

    public float xShake;
    public float yShake;

    public float xScale = 1;
    public float yScale = 1;

    /**
     * Used only as the alpha of the solid colour. It starts at 0, so a coloured canvas stays fully
     * transparent until this is set.
     */
    public float alpha;
    public float angle;
    public Platform platform;

    // Force its position to not obey to the yOffset trick.
    public boolean steady = false;

    // Center the angle if needed (for a rotated image)
    public boolean centerAngle = false;

    public int color = Color.WHITE;

    // Width of the canvas.
    private int canvasWidth;

    // Height of the canvas.
    private int canvasHeight;

    // Height and width indexes for Texture
    private float wTxtIdx = 1.0f;
    private float hTxtIdx = 1.0f;

    /**
     * Shared by every canvas. It is added to y on each draw unless steady is set, so changing it
     * moves all non-steady canvases at once.
     */
    public static float yOffset = 0;

    private GL2DSprite sprite;

    private Bitmap.Config config;

    // Buffers
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureBuffer;
    private ShortBuffer mIndexBuffer;

    // Rect
    private RectF rect;

    /**
     * Solid-colour canvas: no texture is bound, so mTextureId stays 0 and both texture indexes
     * stay 1.
     */
    public GL2DCanvas(GL10 gl, float posX, float posY, int width, int height, int color) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        this.color = color;
        createGL2DCanvas(gl, posX, posY);
    }

    /**
     * Uses the bitmap at its own size without padding, and the indexes map its first width by
     * height pixels. The caller's bitmap is recycled.
     */
    public GL2DCanvas(GL10 gl, float posX, float posY, int width, int height, Bitmap bitmap, Bitmap.Config config) {
        this.canvasWidth = width;
        this.canvasHeight = height;
        this.config = config;
        bindTexture(gl, bitmap, false, config);
        createGL2DCanvas(gl, posX, posY);
    }

    /**
     * Pads a copy to power-of-two sides. The padded copy is recycled, but the passed bitmap is
     * not.
     */
    public GL2DCanvas(GL10 gl, float posX, float posY, Bitmap bitmap, Bitmap.Config config) {
        this.canvasWidth = bitmap.getWidth();
        this.canvasHeight = bitmap.getHeight();
        this.config = config;
        bindTexture(gl, bitmap, true, config);
        createGL2DCanvas(gl, posX, posY);
    }

    /**
     * Uploads one texture per animation frame. The quad size is the sprite's width and height
     * passed through Tools.dipToPixel.
     */
    public GL2DCanvas(GL10 gl, float posX, float posY, GL2DSprite sprite, Bitmap.Config config) {
        this.canvasWidth = Tools.dipToPixel(sprite.width);
        this.canvasHeight = Tools.dipToPixel(sprite.height);
        this.config = config;
        this.sprite = sprite;
        bindTextures(gl, sprite, config);
        createGL2DCanvas(gl, posX, posY);
    }

    /**
     * Cuts each frame out of bitmaps[resIndex] of its animation, pads it and stores its texture id
     * in the frame. wTxtIdx and hTxtIdx are overwritten per frame, so the padded size of the last
     * frame enumerated sets the texture coordinates used for every frame.
     */
    private void bindTextures(GL10 gl, GL2DSprite sprite, Bitmap.Config config) {
        Hashtable<String, AnimationSequence> animations = sprite.getAnimations();
        Enumeration<String> anims = animations.keys();
        while (anims.hasMoreElements()) {
            String key = anims.nextElement();
            AnimationSequence currAnim = animations.get(key);

            for (AnimationFrame animFrame : currAnim.frames) {
                // Cut the frame out of the sprite sheet
                Rect dim = animFrame.frameRect;

                Bitmap temp = Bitmap.createBitmap(
                        sprite.bitmaps[currAnim.resIndex],
                        dim.left, dim.top,
                        dim.right - dim.left,
                        dim.bottom - dim.top);

                // Pad it to a power-of-two size, and free the cut-out unless it is the sheet itself
                Bitmap cut = temp;
                temp = toSquareBitmap(temp, config);
                if (cut != sprite.bitmaps[currAnim.resIndex]) {
                    cut.recycle();
                }

                // Indexes for wTxtIdx, hTxtIdx
                wTxtIdx = (float) canvasWidth / (float) temp.getWidth();
                hTxtIdx = (float) canvasHeight / (float) temp.getHeight();

                // Load the frame texture
                animFrame.textureId = loadTextureFromBitmap(gl, temp);

                // Destroy
                temp.recycle();
            }
        }
    }

    /**
     * Example: canvasWidth 100 on a bitmap 128 wide gives wTxtIdx 0.78125, so sampling stops at
     * the real image and never reaches the padding. The uploaded bitmap is recycled: with
     * createNewTexture that is the padded copy, otherwise the caller's bitmap. This must run
     * before createGL2DCanvas, which copies the indexes into the texture buffer.
     */
    public void bindTexture(GL10 gl, Bitmap bitmap, boolean createNewTexture, Bitmap.Config config) {
        if (createNewTexture) {
            bitmap = toSquareBitmap(bitmap, config);
        }

        // Indexes for wTxtIdx, hTxtIdx
        wTxtIdx = (float) canvasWidth / (float) bitmap.getWidth();
        hTxtIdx = (float) canvasHeight / (float) bitmap.getHeight();

        // Load texture in the position
        mTextureId = loadTextureFromBitmap(gl, bitmap);

        // Recycle bitmap
        bitmap.recycle();
    }

    /**
     * Vertices run bottom-left, top-left, bottom-right, top-right, the order GL_TRIANGLE_STRIP
     * needs for two triangles. t is flipped against y because the bitmap's top row uploads as t =
     * 0, so the quad's bottom edge takes t = hTxtIdx. The texture indexes must be final before
     * this call.
     */
    private void createGL2DCanvas(GL10 gl, float posX, float posY) {
        this.x = posX;
        this.y = posY;

        // Vertex, points
        float[] mVertices = new float[]{
                0.0f, 0.0f, 0.0f,
                0.0f, canvasHeight, 0.0f,
                canvasWidth, 0.0f, 0.0f,
                canvasWidth, canvasHeight, 0.0f};

        // Faces
        short[] faces = new short[]{0, 1, 2, 3};

        // Texture coordinates
        float[] texCoords = new float[]{
                0.0f, hTxtIdx,
                0.0f, 0.0f,
                wTxtIdx, hTxtIdx,
                wTxtIdx, 0.0f};

        // Create direct native-order buffers with the vertices and texture coords
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mVertices.length * 4);
        // GL pointer calls read native memory, so the buffers are direct and in native byte order,
        // at 4 bytes per float.
        byteBuffer.order(ByteOrder.nativeOrder());
        mVertexBuffer = byteBuffer.asFloatBuffer();
        mVertexBuffer.put(mVertices);
        // Rewind so GL reads from the first element.
        mVertexBuffer.position(0);

        byteBuffer = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        mTextureBuffer = byteBuffer.asFloatBuffer();
        mTextureBuffer.put(texCoords);
        mTextureBuffer.position(0);

        // Buffer for the indices
        ByteBuffer byteIndex = ByteBuffer.allocateDirect(faces.length * 4);
        byteIndex.order(ByteOrder.nativeOrder());
        mIndexBuffer = byteIndex.asShortBuffer();
        mIndexBuffer.put(faces);
        mIndexBuffer.position(0);

        // Rect object.
        rect = new RectF(posX, Tools.sHeight - posY - canvasHeight, canvasWidth + posX, Tools.sHeight - posY);
    }

    /**
     * Draws bm at the top-left of a new bitmap whose sides are the smallest powers of two not
     * below its own. For example, 100 by 64 becomes 128 by 64, and 1 stays 1. bm itself is left
     * untouched.
     */
    private Bitmap toSquareBitmap(Bitmap bm, Bitmap.Config config) {
        int bmWidth = bm.getWidth(), bmHeight = bm.getHeight();
        int i;

        for (i = 0; bmWidth > Math.pow(2, i); i++)
            ;

        int nWidthSize = (int) Math.pow(2, i);

        for (i = 0; bmHeight > Math.pow(2, i); i++)
            ;

        int nHeightSize = (int) Math.pow(2, i);

        Bitmap temp = Bitmap.createBitmap(nWidthSize, nHeightSize, config);

        // Create a canvas and paint just to put all the pixels
        Canvas canvas = new Canvas(temp);
        Paint paint = new Paint();
        canvas.drawBitmap(bm, 0, 0, paint);

        return temp;
    }

    private ByteBuffer extractBitmap(Bitmap bitmap) {
        // Buffer to return
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bitmap.getHeight() * bitmap.getWidth() * 4);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        IntBuffer imageData = byteBuffer.asIntBuffer();
        int pixel, alpha, red, green, blue;

        for (int y = bitmap.getHeight() - 1; y > -1; y--) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Obtain the pixel data.
                pixel = bitmap.getPixel(x, bitmap.getHeight() - y - 1);
                alpha = (pixel >> 24) & 0xff;
                red = (pixel >> 16) & 0xff;
                green = (pixel >> 8) & 0xff;
                blue = (pixel) & 0xff;
                // Convert to RGBA.
                imageData.put((red << 24) |
                        (green << 16) |
                        (blue << 8) |
                        (alpha));
            }
        }

        byteBuffer.position(0);
        return byteBuffer;
    }

    /**
     * Load a texture from a {@link Bitmap} and return the Id for it.
     *
     * @param gl      Current OpenGL surface.
     * @param bitmap  Bitmap with the image.
     * @return int, indicating the id of the texture image.
     */
    public int loadTextureFromBitmap(GL10 gl, Bitmap bitmap) {
        // Leaves the new texture bound. GL never hands out 0 as a texture name, so draw treats 0
        // as no texture. The modulate mode set below belongs to the texture unit, not this
        // texture, so it holds for later draws too.
        int[] textures = new int[1];

        // Generate one texture name.
        gl.glGenTextures(1, textures, 0);

        // We are going to use this texture
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);

        // Nearest filtering, clamped to the edges
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        // Modulate the texture with the current color.
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        // Uploads level 0 in the bitmap's own format.
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        return textures[0];
    }

    /**
     * Pushes and pops the matrix, so the current modelview is left unchanged. It expects the
     * vertex and texture coordinate arrays enabled, as GL2DRenderer.onDrawFrame does. A hidden
     * canvas skips updateFrame too, so its sprite does not advance.
     */
    public void draw(GL10 gl) {
        if (show) {
            int actualTextureID = mTextureId;

            // Getting the Id for the texture
            if (sprite != null) {
                // Advances once per drawn frame, before the id is read, so the drawn texture
                // matches the new current frame.
                sprite.updateFrame();
                try {
                    actualTextureID = sprite.getAnimations().get(sprite.currentAnim)
                            .frames.get(sprite.currentFrame).textureId;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Fall back to the canvas texture.
                }
            }

            // Use a plain color if one was set.
            if (color != Color.WHITE) {
                // Texturing is off, and the alpha field replaces the colour's own alpha channel.
                gl.glDisable(GL10.GL_TEXTURE_2D);

                // Enable vertex.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);

                // Set the blend.
                gl.glEnable(GL10.GL_BLEND);
                gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

                // Set the color to draw.
                gl.glColor4f(Color.red(color) / 255f, Color.green(color) / 255f,
                        Color.blue(color) / 255f, alpha);

            } else if (actualTextureID != 0) {
                // The texture is modulated by the current GL colour, so it is set back to white.
                gl.glColor4f(1f, 1f, 1f, 1f);
                gl.glBindTexture(GL10.GL_TEXTURE_2D, actualTextureID);

                // Set the vertex and texture coordinate arrays.
                gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mVertexBuffer);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);

                // If the image is semitransparent, enable blending capability
                if (Bitmap.Config.ARGB_4444 == config || Bitmap.Config.ARGB_8888 == config) {
                    // Only configs with an alpha channel blend; the others draw opaque.
                    gl.glEnable(GL10.GL_BLEND);
                    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
                }
            }

            gl.glPushMatrix();

            // A steady canvas ignores both shake and the shared yOffset.
            if (steady) {
                gl.glTranslatef(x, y, 0f);
            } else { // Add shake and offset.
                gl.glTranslatef(x + xShake, yOffset + y + yShake, 0f);
            }

            if (angle != 0) {
                // Scaling comes later in matrix order, so it acts first on the vertices. The pivot
                // is therefore the centre of the unscaled quad.
                if (centerAngle) {
                    // Add half the width so the rotation is in the center.
                    float xHalf = canvasWidth / 2, yHalf = canvasHeight / 2;

                    gl.glTranslatef(xHalf, yHalf, 0f);
                    gl.glRotatef(angle, 0, 0, 1);
                    gl.glTranslatef(-xHalf, -yHalf, 0f);
                } else {
                    gl.glRotatef(angle, 0, 0, 1);
                }
            }

            // Scales about the quad's own bottom-left corner.
            gl.glScalef(xScale, yScale, 1);

            // Draw the structure
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            gl.glPopMatrix();

            // Disable blending for semitransparent images
            if (Bitmap.Config.ARGB_4444 == config || Bitmap.Config.ARGB_8888 == config) {
                gl.glDisable(GL10.GL_BLEND);
            }

            if (color != Color.WHITE) {
                gl.glEnable(GL10.GL_TEXTURE_2D);
                gl.glDisable(GL10.GL_BLEND);
            }
        }
    }

    /**
     * Scaled size in GL units; getRect does not apply the scale.
     */
    public float getWidth() {
        return canvasWidth * xScale;
    }

    public float getHeight() {
        return canvasHeight * yScale;
    }

    /**
     * Creates a new instance of the object.
     * The clone is a new reference, it doesn't point to the original object.
     */
    @Override
    protected GL2DCanvas clone() {
        // Shallow copy: the buffers, rect and texture ids are shared, and only the sprite gets its
        // own copy, so the two can run different animations on the same textures. The class
        // implements Cloneable, so super.clone does not throw.
        GL2DCanvas object = null;

        try {
            object = (GL2DCanvas) super.clone();

            // Clone the sprite if it was previously instantiated.
            if (object.sprite != null) {
                object.sprite = sprite.clone();
            }
        } catch (CloneNotSupportedException e) {
            object = null;
        }

        return object;
    }

    /**
     * Bounds in top-down screen coordinates, with y flipped against Tools.sHeight. For example,
     * sHeight 800, y 100 and height 50 give top 650 and bottom 700. Without a sprite the same
     * RectF is moved and returned each time, so a kept reference changes on the next call.
     */
    public RectF getRect() {
        // If a sprite is available, return the rect of its current animation.
        if (sprite != null) {
            int width = sprite.getAnimations().get(sprite.currentAnim).width;
            int height = sprite.getAnimations().get(sprite.currentAnim).height;
            rect = new RectF(x, Tools.sHeight - y - height, x + width, Tools.sHeight - y);
        } else {
            rect.offsetTo(x, Tools.sHeight - y - canvasHeight);
        }
        return rect;
    }

    public GL2DSprite getSprite() {
        return sprite;
    }
}
