package com.syretor.address.utility.main;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;

public class UIHelper {


    /**
     * create UIHelper object from parent
     * @param context context from activity, fragment, dialog or adapter
     * @param view view from activity, fragment, dialog or adapter
     */
    public UIHelper(Context context, View view) {
        parseUI(context, view);
    }

    /**
     * Find the components and cast them to that class
     * @param context context from activity, fragment, dialog or adapter
     * @param view view from activity, fragment, dialog or adapter
     */
    public void parseUI(Context context, View view) {
        Field[] ff = this.getClass().getFields();
        for (Field f : ff) {
            int id = context.getResources().getIdentifier(f.getName(), "id", context.getPackageName());
            try {
                f.set(this, f.getType().cast(view.findViewById(id)));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
