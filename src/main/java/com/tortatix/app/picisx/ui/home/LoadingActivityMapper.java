package com.tortatix.app.picisx.ui.home;

/**
 * Stateless, so one shared instance maps each LoadingActivity to its checkSignature result.
 */
final class LoadingActivityMapper implements rx.c.o {
  private static final LoadingActivityMapper instance = new LoadingActivityMapper();

  private LoadingActivityMapper() {
  }

  public static rx.c.o getInstance() {
    return instance;
  }

  @Override public Object call(Object o) {
    return LoadingActivity.checkSignature((LoadingActivity) o);
  }
}
