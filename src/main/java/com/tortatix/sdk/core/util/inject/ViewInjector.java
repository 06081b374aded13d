/*
 * Inflates the layout named by the ResourceRef annotation on the given object's class. It then
 * assigns each declared field that carries ResourceRef the view found in that layout under the
 * field's own resource name and type.
 */
package com.tortatix.sdk.core.util.inject;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * 通过注解解析布局,并把其中的view注入到字段中
 */
public final class ViewInjector {

    /**
     * 解析布局文件
     * 并且填充到view中
     */
    public static View inflateAndBind(Object obj, Context context, ViewGroup rootView) {

        // The object's class must carry ResourceRef; without it resourceRef is null and the call
        // fails with a NullPointerException.
        ResourceRef resourceRef = obj.getClass().getAnnotation(ResourceRef.class);

        // Passing rootView with attach set to false gives the inflated view layout params from
        // rootView but leaves attaching it to the caller.
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(context.getResources().getIdentifier(resourceRef.name(),
                        resourceRef.type(), context.getPackageName()),
                        rootView, false);

        Class clazz = obj.getClass();

        // Only fields declared on the object's own class are scanned; inherited fields are not
        // injected.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            ResourceRef ref = field.getAnnotation(ResourceRef.class);
            if (ref != null) {
                try {
                    field.setAccessible(true);
                    Context vc = view.getContext();
                    field.set(obj, view.findViewById(vc.getResources().getIdentifier(ref.name(), ref.type(), vc.getPackageName())));
                } catch (final Exception e) {
                    // Any failure to set a field is rethrown with the resource name only; the
                    // original exception is not attached as the cause.
                    throw new RuntimeException(ref.name() + " map error!");
                }
            }
        }
        return view;
    }

}
