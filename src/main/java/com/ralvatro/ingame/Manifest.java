/*
 * Holds the fully qualified C2D_MESSAGE permission name as a constant.
 */
package com.ralvatro.ingame;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ralvatro.ingame.permission.C2D_MESSAGE";
  }
}
