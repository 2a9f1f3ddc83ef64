/*
 * Builds a fragment's view from annotations. The layout id comes from LayoutById on the class or
 * its nearest annotated superclass. Each View-typed field marked ViewById anywhere in the class
 * hierarchy is then filled from the inflated layout. onCreateView runs this binding with the
 * activity as context and then calls onAfterViews, so subclasses can use their bound fields there.
 * The static helpers are public and generic, so any object whose class carries these annotations
 * can be bound the same way.
 */
package com.ixmenex.common.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixmenex.common.app.annotation.LayoutById;
import com.ixmenex.common.app.annotation.ViewById;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AnnotationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container and saved state are not used; the view is inflated detached, and its
        // fields are bound before it is returned.
        View view = createViewByAnnotation(getActivity(), getClass(), this);

        onAfterViews();

        return view;

    }

    /**
     * Empty hook for subclasses; it runs once per onCreateView, after binding and before the view
     * is returned.
     */
    protected void onAfterViews() {

    }

    /**
     * Subclasses must implement this; nothing in this class calls it.
     */
    protected abstract void clear();

    public static <T> View createViewByAnnotation(Context context, Class<? extends T> sourceClass, T target) {

        LayoutById layoutAnno = getAnnotation(sourceClass, LayoutById.class);

        // A class with no LayoutById anywhere up its hierarchy has no layout to inflate, so
        // creation fails at once.
        if (layoutAnno == null) {
            throw new RuntimeException("LayoutById Annotation is not found.");

        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with a null parent returns an unattached view, and the layout's root
        // attributes that need a parent are not applied; the fragment framework adds the view
        // itself.
        View view = inflater.inflate(layoutAnno.value(), null, false);

        try {

            Map<Field, ViewById> idViewMap = getFieldAnnotationMap(sourceClass, ViewById.class);

            for (Iterator<Map.Entry<Field, ViewById>> iterator = idViewMap.entrySet().iterator(); iterator.hasNext(); ) {

                Map.Entry<Field, ViewById> entry = iterator.next();

                // Only fields that are still null are set, so a value assigned earlier, such as in
                // a constructor, is kept.
                if (entry.getKey().get(target) == null) {
                    // findViewById returns null for an id missing from the layout, so the field
                    // stays null. A view of the wrong type makes set() throw, and the binding
                    // failure is rethrown.
                    entry.getKey().set(target, view.findViewById(entry.getValue().value()));
                }

            }

        } catch (Exception e) {
            throw new RuntimeException("ViewById binding failed.", e);
        }

        return view;

    }

    /**
     * Walks from sourceClass up to Object, collecting each declared field whose type is View or a
     * subclass and that carries the annotation. Fields of other types are skipped even if
     * annotated. Each kept field is made accessible so private fields can be written.
     */
    public static <T extends Annotation> Map<Field, T> getFieldAnnotationMap(Class sourceClass, Class<T> annotationClass) {

        Map<Field, T> annoFieldMap = new HashMap<>();

        for (Field field : sourceClass.getDeclaredFields()) {

            if (View.class.isAssignableFrom(field.getType())) {

                T idViewById = findAnnotation(field.getDeclaredAnnotations(), annotationClass);

                if (idViewById != null) {
                    field.setAccessible(true);
                    annoFieldMap.put(field, idViewById);
                }

            }

        }

        // Object's superclass is null, which ends the recursion.
        if (sourceClass.getSuperclass() != null) {
            annoFieldMap.putAll(getFieldAnnotationMap(sourceClass.getSuperclass(), annotationClass));

        }

        return annoFieldMap;

    }

    /**
     * Returns the annotation declared on the class itself if present, otherwise the one on the
     * closest superclass that has it, or null once the walk passes Object.
     */
    public static <T extends Annotation> T getAnnotation(Class sourceclass, Class<T> annotationClass) {

        if (sourceclass == null) {
            return null;

        }

        T classAnno = findAnnotation(sourceclass.getDeclaredAnnotations(), annotationClass);

        return classAnno != null ? classAnno : getAnnotation(sourceclass.getSuperclass(), annotationClass);

    }

    /**
     * Returns the first annotation that is an instance of clz, or null if none matches.
     */
    private static <T extends Annotation> T findAnnotation(Annotation[] annotations, Class<T> clz) {
        T result = null;

        for (Annotation annotation : annotations) {
            if (clz.isInstance(annotation)) {
                result = (T) annotation;
                break;
            }

        }

        return result;

    }

}
