/*
 * Casts each emitted value to Boolean and passes it to AlbumDetailFragment.scrollToTail; a value
 * of another type fails the cast.
 */
package com.tortatix.app.picisx.ui.detail;

final class DetailBooleanAction implements rx.functions.Action1<Object> {
  private final AlbumDetailFragment fragment;

  private DetailBooleanAction(AlbumDetailFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void call(Object value) {
    fragment.scrollToTail((Boolean) value);
  }

  public static rx.functions.Action1<Object> create(AlbumDetailFragment fragment) {
    return new DetailBooleanAction(fragment);
  }
}
