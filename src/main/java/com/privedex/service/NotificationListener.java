package com.privedex.service;

import android.service.notification.NotificationListenerService;

/**
 * Notification listener: its access lets the app read the active media sessions
 */
public class NotificationListener extends NotificationListenerService {
}
