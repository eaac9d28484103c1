package com.tortatix.app.picisx.ui.detail;

final class DetailBooleanAction implements rx.c.c {
  private final AlbumDetailFragment fragment;

  private DetailBooleanAction(AlbumDetailFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * The value must be a Boolean, or the cast throws ClassCastException.
   */
  @Override
  public void a(Object value) {
    fragment.scrollToTail((Boolean) value);
  }

  public static rx.c.c create(AlbumDetailFragment fragment) {
    return new DetailBooleanAction(fragment);
  }
}
