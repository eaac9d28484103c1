package com.tortatix.app.picisx.core.listener;

/**
 * The other version's name for the top bar's listener: a double tap posts tag 8 (scroll to top).
 */
public class TopBarClickListener extends DoubleClickListener {
}
