/*
 * Subclasses the support library FileProvider unchanged, adding no behavior.
 */
package com.privedex.datamodel;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
