/*
 * One stateless shared instance casts each input to LoadingActivity and returns the result of
 * LoadingActivity.checkSignature.
 */
package com.tortatix.app.picisx.ui.home;

final class LoadingActivityMapper implements rx.functions.Func1 {
  private static final LoadingActivityMapper instance = new LoadingActivityMapper();

  private LoadingActivityMapper() {
  }

  public static rx.functions.Func1 getInstance() {
    return instance;
  }

  @Override public Object call(Object o) {
    return LoadingActivity.checkSignature((LoadingActivity) o);
  }
}
