package com.tortatix.app.picisx.core.listener;

/**
 * The top bar's listener in AbstractTopBarActivity: a double tap posts tag 8 (scroll to top).
 */
public class TopBarClickListener extends DoubleClickListener {
}
