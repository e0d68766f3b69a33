/*
 * An EditText that sends soft-keyboard key events through its KeyListener and OnKeyListener, and
 * turns a single-character delete into DEL key presses. onCreateInputConnection wraps the default
 * connection so that sendKeyEvent and deleteSurroundingText go through the inner class. The inner
 * class reads the onKeyListener field that setOnKeyListener keeps. The back key is sent through
 * dispatchKeyEvent before the input method sees it, and the view can also paint itself a random
 * background color.
 */
package prilatia.net.optixapp.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import java.util.Random;

public class ModifiedEditText extends AppCompatEditText {

    private Random random = new Random();
    private OnKeyListener onKeyListener;

    public ModifiedEditText(Context context) {
        super(context);
    }

    public ModifiedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModifiedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        super.setOnKeyListener(l);
        // Kept so the input connection can hand it the key events that the key listener handled.
        onKeyListener = l;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        boolean handled = false;

        // A back press is dispatched to this view but false is still returned, so the input method
        // receives it too.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dispatchKeyEvent(event);
        } else {
            handled = super.onKeyPreIme(keyCode, event);
        }
        return handled;
    }

    public void setRandomBackgroundColor() {
        // Each channel falls in 0 to 255 inclusive, since nextInt(256) excludes 256.
        int red = random.nextInt(256);
        int green = random.nextInt(256);
        int blue = random.nextInt(256);
        setBackgroundColor(Color.rgb(red, green, blue));
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing true lets the wrapper's target be replaced later through setTarget.
        return new ModifiedEditText.ModifiedInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class ModifiedInputConnection extends InputConnectionWrapper {

        public ModifiedInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Every key event from the input method reaches the key listener first. One it handled
            // then goes to the view's OnKeyListener only, so it is not applied twice; any other
            // goes to the wrapped connection.
            boolean handled = event.getAction() == KeyEvent.ACTION_UP
                    ? getKeyListener().onKeyUp(ModifiedEditText.this, getText(), event.getKeyCode(), event)
                    : getKeyListener().onKeyDown(ModifiedEditText.this, getText(), event.getKeyCode(), event);
            if (!handled) {
                return super.sendKeyEvent(event);
            }
            if (onKeyListener != null) {
                onKeyListener.onKey(ModifiedEditText.this, event.getKeyCode(), event);
            }
            return true;
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a one-character delete before the cursor is converted. The result is true only
            // when both the down and up events are handled, and the up is not sent if the down
            // returns false.
            if (beforeLength == 1 && afterLength == 0) {
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
