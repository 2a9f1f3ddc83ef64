/*
 * Lets a form declare its listener class and obtain a default listener. onDefault asks
 * ProjectManager to find one for this form and casts it, while getDefaultInstatnt returns null
 * unless overridden.
 */
package com.ixmenex.common.app;

import com.ixmenex.common.form.DefaultFormListener;
import com.ixmenex.common.project.ProjectManager;

public interface DefaultForm<T extends DefaultFormListener> {
    Class<T> getDefaultFormListenerClass();

    default T getDefaultInstatnt() {
        return null;
    }

    default T onDefault() {
        return (T) ProjectManager.findDefaultFormListener(this);
    }
}
