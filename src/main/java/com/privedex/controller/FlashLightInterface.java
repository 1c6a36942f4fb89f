/*
 * Common contract for flashlight back ends: query state, turn on or off, and release held
 * resources.
 */
package com.privedex.controller;

public interface FlashLightInterface {
    public boolean isFlashOn();
    public void setFlashlight(boolean turnOn);
    public void release();
}
