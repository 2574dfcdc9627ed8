/*
 * Builds a support PopupMenu for G.currentActivity from a base menu resource plus items supplied
 * by the caller. setView and setMenus must be called before getPopup, which builds a new popup on
 * each call. createPopup also rewrites MenuPopupHelper's static ITEM_LAYOUT through reflection,
 * which affects every popup in the process.
 */
package com.syretor.address.custom_view;

import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;

import com.syretor.address.R;
import com.syretor.address.app.G;
import com.syretor.address.model.PopupMenuItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class CustomPopupMenu {



    private PopupMenu popup;
    private ArrayList<PopupMenuItem> menus = new ArrayList<PopupMenuItem>();

    private View view;

    /**
     * Clears the FINAL bit through Field's own modifiers field, then sets the static value with a
     * null target. If clearing the bit fails, the error is printed and the set is still tried; any
     * exception from it goes to the caller.
     */
    private void setFinalStatic(Field field, Object newValue) throws Exception {
        field.setAccessible(true);

        // remove final modifier from field
        Field modifiersField = null;
        try {
            modifiersField = Field.class.getDeclaredField("modifiers");
            modifiersField.setAccessible(true);
            modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        field.set(null, newValue);


    }

    public void setMenus(ArrayList<PopupMenuItem> _menus){
        // Keeps the list itself, not a copy, so changes made before getPopup are included.
        menus = _menus;
    }

    public void setView(View _view){
        view = _view;

    }

    private void createPopup(){

        popup = new PopupMenu(G.currentActivity, view);

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_custom, popup.getMenu());

        // Items follow the inflated ones, all in group 0 with order 0, each with its own id and
        // title.
        for(int i=0;i<menus.size();i++)
        popup.getMenu().add(0,menus.get(i).getId(),0,menus.get(i).getTitle());


        try {
           setFinalStatic(MenuPopupHelper.class.getDeclaredField("ITEM_LAYOUT") ,R.layout.layout_menu_popup_item);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public PopupMenu getPopup(){
        createPopup();
        return popup;
    }


}
