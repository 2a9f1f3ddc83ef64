package com.ixmenex.common.app;

import java.util.Collection;

/**
 * A form whose unsaved items are confirmed before leaving it by the home button.
 */
public interface ConfirmCloseable {
    Collection getCollection();
}
