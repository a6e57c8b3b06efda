/*
 * Holds one custom permission name for this app's package as a constant.
 */
package com.dalvito.maizhuanbao;

public final class Manifest {

  public static final class permission {

    public static final String maizhuanbao = "getui.permission.GetuiService.com.dalvito.maizhuanbao";
  }
}
