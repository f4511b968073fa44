/*
 * Maps extra key codes onto the D-pad left and right keys before SeekBar handles them, so other
 * remote keys can step the bar too.
 */
package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SeekBar;

import java.util.HashSet;
import java.util.Set;

/**
 * A seek bar that also moves on extra keys: the keys added with addExLeftKey step back like
 * DPAD_LEFT, those added with addExRightKey step forward like DPAD_RIGHT.
 */
public class MSeekBar extends SeekBar {
    private final Set<Integer> exLeftKeys = new HashSet<>();
    private final Set<Integer> exRightKeys = new HashSet<>();

    public MSeekBar(Context context) {
        super(context);
    }

    public MSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addExLeftKey(int keyCode) {
        exLeftKeys.add(keyCode);
    }

    public void addExRightKey(int keyCode) {
        exRightKeys.add(keyCode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Left keys are checked first, so a code added to both sets steps back. Only key-down is
        // mapped, and the event passed on still carries the original code.
        if (exLeftKeys.contains(keyCode)) keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        else if (exRightKeys.contains(keyCode)) keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        return super.onKeyDown(keyCode, event);
    }
}
