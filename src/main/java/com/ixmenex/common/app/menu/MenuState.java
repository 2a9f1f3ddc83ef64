package com.ixmenex.common.app.menu;

/**
 * Release state of a submenu; DEBUG shows the not-released screen instead of the form.
 */
public enum MenuState {
    DEBUG
}
