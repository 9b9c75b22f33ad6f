/*
 * Exposes a single permission name as a compile-time string constant for other code to reference.
 */
package com.torvifen.managerclient;

public final class Manifest {
  public static final class permission {
    final public static String managerclient = "getui.permission.GetuiService.com.torvifen.managerclient";
  }
}
