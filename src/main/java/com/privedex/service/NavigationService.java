/*
 * Accessibility service that ignores all events and, once connected, stores itself in a static
 * field so the overlay service can request global actions.
 */
package com.privedex.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class NavigationService extends AccessibilityService {

    public static NavigationService navigationService;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        // Until this runs, the static field stays null.
        navigationService = this;
    }
}
