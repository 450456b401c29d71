package com.lordator.happyzebra;

public final class Manifest {
  public static final class permission {
    public static final String happyzebra = "getui.permission.GetuiService.com.mohe.happyzebra";
  }
}
