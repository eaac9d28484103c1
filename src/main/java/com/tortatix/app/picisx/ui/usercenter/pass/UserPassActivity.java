/*
 * Hosts the password-change and password-reset fragments, inheriting all behaviour from
 * AbstractSwipeTopBarActivity.
 */
package com.tortatix.app.picisx.ui.usercenter.pass;

import com.tortatix.app.picisx.core.lifecycle.AbstractSwipeTopBarActivity;

public class UserPassActivity extends AbstractSwipeTopBarActivity {
}
