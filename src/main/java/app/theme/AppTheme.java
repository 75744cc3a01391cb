/*
 * Holds the app's theme colors and menu settings in static fields, filled from configuration by
 * RestaurantStore, and derives contrast colors from the primary color. A white primary keeps the
 * configured accent and uses black text. Any other primary switches the accent to white and
 * darkens the primary for text.
 */
package app.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.wl.usrapp.FragmentMenuActivity;
import com.wl.usrapp.MenuWithoutFragmentActivity;

import app.api.AppUtils;
import app.order.RestaurantStore;

public class AppTheme {
    public enum MenuType {List, Grid}

    /**
     * Both start at 0 until applyTheme sets them.
     */
    public static int textColor, secondaryColor1;
    public static MenuType menuType = MenuType.List;
    public static int accentColor = 0xffff0000;
    public static int highlightColor = 0xffff0000;
    public static int primaryColor = 0xffffffff;
    public static int secondaryColor2 = 0xffcccccc;
    private static boolean chefInstructionHidden = false;

    /**
     * Picks the menu screen from the selected location's menu: FragmentMenuActivity when
     * isMenuRoot is true, otherwise MenuWithoutFragmentActivity. Needs a selected location.
     */
    public static Intent createMenuIntent(Context context) {
        if (RestaurantStore.getSelectedLocation().getMenu().isMenuRoot()) {
            return new Intent(context, FragmentMenuActivity.class);
        }
        return new Intent(context, MenuWithoutFragmentActivity.class);
    }

    public static int getAccentColor() {
        return getPrimaryColor() == Color.WHITE ? accentColor : Color.WHITE;
    }

    public static int getContrastColor() {
        return getPrimaryColor() == Color.WHITE ? Color.BLACK : Color.WHITE;
    }

    public static int getPrimaryColor() {
        return primaryColor;
    }

    public static int getPrimaryTextColor() {
        return primaryColor == Color.WHITE?Color.BLACK:AppUtils.darkenColor(primaryColor);
    }

    public static boolean isChefInstructionHidden() {
        return chefInstructionHidden;
    }

    /**
     * Applies one color to every view in the array; an empty array does nothing.
     */
    public static void setBackgroundColors(TextView[] textViews,int color){
        for (TextView tv : textViews) {
            tv.setBackgroundColor(color);
        }
    }

    public static void setTextColors(TextView[] textViews,int color){
        for (TextView tv : textViews) {
            tv.setTextColor(color);
        }
    }

    public static void setChefInstructionHidden(boolean chefInstructionHidden) {
        AppTheme.chefInstructionHidden = chefInstructionHidden;
    }
}
