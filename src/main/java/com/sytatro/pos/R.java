package com.sytatro.pos;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int app_name = 2131361793;

    private string() {
    }
  }

  public static final class xml {
    public static final int backup_rules = 2131558400;
    public static final int data_extraction_rules = 2131558401;

    private xml() {
    }
  }

  public static final class mipmap {
    public static final int ic_launcher = 2131296256;
    public static final int ic_launcher_foreground = 2131296257;
    public static final int ic_launcher_round = 2131296258;

    private mipmap() {
    }
  }

  public static final class drawable {
    public static final int sytatro_logo = 2131034118;

    private drawable() {
    }
  }

  public static final class color {
    public static final int brand_primary = 2130903042;
    public static final int ic_launcher_background = 2130903045;
    public static final int sytatro_surface = 2130903046;
    public static final int sytatro_window_background = 2130903047;

    private color() {
    }
  }

  public static final class style {
    public static final int Theme_SytaTro = 2131427336;

    private style() {
    }
  }
}
