/*
 * Carries one delayed preload step from AlbumImagePreloader.startImageLoad: when the delayed
 * Observable emits, the value is cast to Boolean and handed with the stored group, size and
 * position to onLoadTimeout.
 */
package com.tortatix.app.picisx.ui.detail;

final class PreloadTimeoutAction implements rx.functions.Action1<Object> {
  private final AlbumImagePreloader host;
  private final ImageListHolder group;
  /**
   * Group size at scheduling time, which onLoadTimeout compares with the group's current offset.
   */
  private final int total;
  private final int position;

  private PreloadTimeoutAction(AlbumImagePreloader host, ImageListHolder group, int total,
      int position) {
    this.host = host;
    this.group = group;
    this.total = total;
    this.position = position;
  }

  @Override
  public void call(Object value) {
    host.onLoadTimeout(group, total, position, (Boolean) value);
  }

  public static rx.functions.Action1<Object> create(AlbumImagePreloader host, ImageListHolder group, int total, int position) {
    return new PreloadTimeoutAction(host, group, total, position);
  }
}
