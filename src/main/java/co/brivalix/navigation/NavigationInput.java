/*
 * Turns Android key and joystick events into navigation callbacks. The constructor zeroes four
 * axis values and maps D-pad key-down presses to four named events through handler objects.
 * Joystick X and Y deflection fires the same named events with hysteresis, so listeners added by
 * name hear both sources. Callers feed onKeyEvent and onMotionEvent, and key state from key events
 * backs isKeyDown and dispatchAxis. Listener lists are created on first use and keep duplicates,
 * so a listener added twice is called twice.
 */
package co.brivalix.navigation;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationInput {
    
    public static final String LEFT = "navigationLeft";
    public static final String RIGHT = "navigationRight";
    public static final String UP = "navigationUp";
    public static final String DOWN = "navigationDown";
    
    private boolean leftActive = false;
    private boolean rightActive = false;
    private boolean upActive = false;
    private boolean downActive = false;
    /**
     * A direction fires once its deflection exceeds 0.6 and re-arms only after dropping below
     * 0.25. With x going -0.7, -0.4, -0.2, -0.7, LEFT fires on the first and last samples only.
     */
    private static final float ACTIVATE_THRESHOLD = 0.6f;
    private static final float RELEASE_THRESHOLD = 0.25f;
     
    private Map<Integer, List<KeyListener>> keyDownListeners = new HashMap<Integer, List<KeyListener>>();
    private Map<Integer, List<KeyListener>> keyUpListeners = new HashMap<Integer, List<KeyListener>>();
    private Map<Integer, List<AxisListener>> axisListeners = new HashMap<Integer, List<AxisListener>>();
    private Map<String, List<KeyListener>> namedListeners = new HashMap<String, List<KeyListener>>();
    /**
     * Indexed directly by key code, from 0 to getMaxKeyCode().
     */
    private boolean[] keyStates = new boolean[KeyEvent.getMaxKeyCode() + 1];
    /**
     * Seeded with zero for every axis in axisCodes, so the check methods can unbox X and Y before
     * any joystick event arrives.
     */
    private Map<Integer, Float> axisValues = new HashMap<Integer, Float>(); 
    /**
     * Z and RZ are sampled and readable through getAxisValue, but only X and Y drive the named
     * events.
     */
    private final int[] axisCodes = new int[]{
            MotionEvent.AXIS_X,
            MotionEvent.AXIS_Y,
            MotionEvent.AXIS_Z,
            MotionEvent.AXIS_RZ
    };
    
    public NavigationInput() {
        for (int i : axisCodes) {
            axisValues.put(i, 0.0f);
        }
        registerKeyHandlers();
    }
    
    /**
     * Values within the device's flat range count as zero, and the sign is kept otherwise. With
     * flat 0.1, 0.05 gives 0 and -0.3 gives -0.3. An axis with no motion range reads 0.
     */
    private float getAxisMagnitude(MotionEvent evt, int axis) {
        InputDevice dev = evt.getDevice();
        InputDevice.MotionRange range = dev.getMotionRange(axis, evt.getSource());
        if (range != null) {
            float flat = range.getFlat();
            float val = evt.getAxisValue(axis);
            return Math.abs(val) > flat ? val : 0.0f;
        }
        return 0;
    }
    
    /**
     * Only key-down listeners are registered, so releasing a D-pad key fires no named event.
     */
    private void registerKeyHandlers() {
        LeftKeyHandler left = new LeftKeyHandler(this);
        RightKeyHandler right = new RightKeyHandler(this);
        UpKeyHandler up = new UpKeyHandler(this);
        DownKeyHandler down= new DownKeyHandler(this);
        addKeyDownListener(left, KeyEvent.KEYCODE_DPAD_LEFT);
        addKeyDownListener(right, KeyEvent.KEYCODE_DPAD_RIGHT);
        addKeyDownListener(up, KeyEvent.KEYCODE_DPAD_UP);
        addKeyDownListener(down, KeyEvent.KEYCODE_DPAD_DOWN);
    }
    
    private void updateAxes(MotionEvent event)  {
        for (int axis : axisCodes) {
            float magnitude = getAxisMagnitude(event, axis);
            axisValues.put(axis, magnitude);
        }
        checkHorizontalAxes();
        checkVerticalAxes();
    }
    
    private void checkHorizontalAxes() {
        float x = axisValues.get(MotionEvent.AXIS_X);
        
        // Each side is taken from its own sign, so x = -0.7 gives left 0.7 and right 0, and left
        // and right are tracked independently.
        float left = Math.abs(Math.min(x, 0));
        if (leftActive) {
            if (left < RELEASE_THRESHOLD) {
                leftActive = false;
            }
        } else if (left > ACTIVATE_THRESHOLD) {
            leftActive = true;
            fireNamedListeners(LEFT);
        }
        
        float right = Math.abs(Math.max(x, 0));
        if (rightActive) {
            if (right < RELEASE_THRESHOLD) {
                rightActive = false;
            }
        } else if (right > ACTIVATE_THRESHOLD) {
            rightActive = true;
            fireNamedListeners(RIGHT);
        }
    }
    
    private void handleOtherMotion(MotionEvent event) {
        
    }
    
    /**
     * Negative y (the stick pushed forward) is treated as up and positive y as down.
     */
    private void checkVerticalAxes() {
        float y = axisValues.get(MotionEvent.AXIS_Y);
        
        // As with x, y = 0.8 gives down 0.8 and up 0.
        float down = Math.abs(Math.max(y, 0));
        if (downActive) {
            if (down < RELEASE_THRESHOLD) {
                downActive = false;
            }
        } else if (down > ACTIVATE_THRESHOLD) {
            downActive = true;
            fireNamedListeners(DOWN);
        }
        
        float up = Math.abs(Math.min(y, 0));
        if (upActive) {
            if (up < RELEASE_THRESHOLD) {
                upActive = false;
            }
        } else if (up > ACTIVATE_THRESHOLD) {
            upActive = true;
            fireNamedListeners(UP);
        }
    }
    
    public float getAxisValue(int code) {
        Float f = axisValues.get(code);
        // Codes never stored give 0.
        return f == null ? 0.0f : f.floatValue();
    }
    
    public void reset() {
        
    }
    
    /**
     * Loops over every key code and, for each held key, calls the axis listeners stored under that
     * code. addAxisListener's axis argument is therefore matched against key codes here, not
     * against axisCodes.
     */
    public void dispatchAxis(float delta) {
        for (int i = 0; i < keyStates.length; i++) {
           if (keyStates[i]) {
               List<AxisListener> listeners = axisListeners.get(i);
               if (listeners != null) {
                   for (AxisListener l : listeners) {
                       l.onAxis(delta);
                   }
               }
           }
        }
    }
    
    public void onKeyEvent(KeyEvent evt) {
        List<KeyListener> listeners;
        int code = evt.getKeyCode();
        // Repeats are dropped, so a held key reaches its listeners once and its state is written
        // only by the first down and the up.
        if (evt.getRepeatCount() > 0) {
            return;
        }
        if (evt.getAction() == KeyEvent.ACTION_DOWN) {
            keyStates[code] = true;
            listeners = keyDownListeners.get(code);
        } else if (evt.getAction() == KeyEvent.ACTION_UP) {
            keyStates[code] = false;
            listeners = keyUpListeners.get(code);
        } else {
            // Any other action, such as ACTION_MULTIPLE, changes no state and calls no listener.
            return;
        }
        
        if (listeners != null) {
            for (KeyListener l : listeners) {
                l.onKey(code);
            }
        }
        
    }
    
    public void onMotionEvent(MotionEvent event) {
        // Joystick is tested first, so a source with both bits counts as joystick, and only
        // ACTION_MOVE updates the axes.
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                updateAxes(event);
            }
        } else if ((event.getSource() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                handleOtherMotion(event);
            }
        }
    }
    
    public void addAxisListener(AxisListener l, int axis) {
        List<AxisListener> list = axisListeners.get(axis);
        if (list == null) {
            list = new ArrayList<AxisListener>();
            axisListeners.put(axis, list);
        }
        list.add(l);
    }
    
    public void addKeyDownListener(KeyListener l, int keyCode) {
        List<KeyListener> list = keyDownListeners.get(keyCode);
        if (list == null) {
            list = new ArrayList<KeyListener>();
            keyDownListeners.put(keyCode, list);
        }
        list.add(l);
    }
    
    public void addNamedListener(KeyListener l, String name) {
        List<KeyListener> list = namedListeners.get(name);
        if (list == null) {
            list = new ArrayList<KeyListener>();
            namedListeners.put(name, list);
        }
        list.add(l);
    }
    
    public void fireNamedListeners(String name) {
        List<KeyListener> list = namedListeners.get(name);
        if (list != null) {
            for (KeyListener l : list) {
                // Named listeners receive 0, not a key code, whether the trigger was a key or the
                // stick.
                l.onKey(0);
            }
        }
    }
    
    public void addKeyUpListener(KeyListener l, int keyCode) {
        List<KeyListener> list = keyUpListeners.get(keyCode);
        if (list == null) {
            list = new ArrayList<KeyListener>();
            keyUpListeners.put(keyCode, list);
        }
        list.add(l);
    }
    
    public boolean isKeyDown(int key) {
        // Codes outside the array give false instead of throwing.
        if (key < 0 || key >= keyStates.length)
            return false;
        return keyStates[key];
    }

}
