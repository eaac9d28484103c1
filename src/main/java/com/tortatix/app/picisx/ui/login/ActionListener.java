/*
 * Declares a callback with one start hook and one finish hook, neither taking arguments.
 */
package com.tortatix.app.picisx.ui.login;

public interface ActionListener {
    void onStart();
    void onFinish();
}
