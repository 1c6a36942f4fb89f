/*
 * Declares an empty controller class with no fields or methods.
 */
package com.privedex.controller;

public class ExpandNotificationController {
}
