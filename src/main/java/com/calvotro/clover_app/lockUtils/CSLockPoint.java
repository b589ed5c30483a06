/*
 * Mutable holder for a float x/y point with an integer state, starting at STATE_NONE, whose
 * constants are distinct bit values.
 */
package com.calvotro.clover_app.lockUtils;

public class CSLockPoint {
    public static int STATE_NONE = 0;
    public static int STATE_FIRST = 1;
    public static int STATE_SECOND = 1 << 1;

    public float x;
    public float y;
    public int lockState = STATE_NONE;
    public int lockType = 0;

    public CSLockPoint(){}

    public CSLockPoint(float x , float y){
        this.x = x;
        this.y = y;
    }

}
