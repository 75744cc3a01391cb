/*
 * Drives the cart screen end to end under Robolectric: the real startup loads the store, a fresh
 * user signs up, cart lines are built from the loaded menu, and the tests click views and read
 * back totals, alerts and coupon state. CartManager's singleton and RestaurantStore's selected
 * location are shared across tests, and loadStore runs the startup only when no locations are
 * loaded yet. The last test calls CartManager's fee, tax and minimum methods directly, so its
 * numbers come straight from each location's rules.
 */
package com.wl.usrapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.checkout.model.DeliveryAddress;
import app.order.AppUser;
import app.order.CartItem;
import app.order.CartManager;
import app.order.Coupon;
import app.order.ItemDetail;
import app.order.Order;
import app.order.RestaurantStore;
import app.theme.AppConfig;
import freshbytes.salvatoreitalianrestaurant.R;
import launch.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {
    final CartManager cart = CartManager.getInstance();

    /** Loads config, locations and menu the way the app starts (once per class), then picks a location. */
    public static void loadStore(String locId) {
        // A location count of zero means the app has not started in this process yet; the splash
        // screen runs the startup load, and Screens.follow must return a non-null result within
        // 30000 ms.
        if (RestaurantStore.getLocationCount() == 0) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertNotNull(Screens.follow(30000));
        }
        // A one-element array lets the callback lambda record completion, since a plain local
        // would have to be effectively final.
        boolean[] done = {false};
        RestaurantStore.selectLocation(RestaurantStore.getLocation(locId), (ids, error) -> done[0] = true);
        // selectLocation reports through its callback, so the test waits up to 20000 ms for it
        // before using the location.
        assertTrue(Screens.waitUntil(() -> done[0], 20000));
    }

    static void signUp() throws Exception {
        AppUser user = new AppUser();
        // System.nanoTime makes each e-mail different, so repeated sign-ups in one run never reuse
        // an address.
        String email = "user-" + System.nanoTime() + "@example.com";
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword("secret-1");
        user.signUp();
    }

    static CartItem line(String name, int qty, String note, String category, String option) {
        ItemDetail item = RestaurantStore.getSelectedLocation().getMenu().findItemByName(name);
        CartItem line = new CartItem(item, item.getOptionCategories(), qty, note);
        // The test requires selectOptions to return null for the named option; any other result
        // fails here, before the line is used.
        assertNull(line.getOptions().findCategory(category).selectOptions(new ArrayList<>(Arrays.asList(option))));
        return line;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static AlertDialog alert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Every click in these tests goes through this helper, so each one is followed by the same
     * zero-timeout Screens.waitUntil call with a condition that is already true.
     */
    static void click(CartActivity a, int id) {
        a.findViewById(id).performClick();
        Screens.waitUntil(() -> true, 0);
    }

    /** Margherita large x2 (36.00, food tax) and cola x2 (5.00, drinks tax): subtotal 41.00. */
    void fillCart() {
        cart.addItem(line("Margherita Pizza", 2, "well done", "Size", "Large"));
        cart.addItem(line("Soda", 2, "", "Flavor", "Cola"));
    }

    @Test
    public void cartShowsLinesTakesPickUpTipsCurbsideAndInstructionsThenEditEmptiesItBackToMenu() throws Exception {
        loadStore("locDowntown");
        signUp();
        fillCart();
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        CartActivity a = controller.get();
        // Row 0 is built straight from the adapter, so its text can be checked without the
        // ListView laying out its children.
        View row = a.cartItemAdapter.getView(0, null, a.orderList);
        assertEquals("Margherita Pizza", text(row, R.id.itemNameText));
        assertEquals("2", text(row, R.id.order_qty));
        // The line price is the line total for quantity 2 (18.00 each), not the unit price.
        assertEquals("$36.00", text(row, R.id.itemNamePrice));
        assertEquals("Instructions: well done", text(row, R.id.itemChefInstruction));

        click(a, R.id.order_type_pickup);
        assertEquals("100 Example Street", a.addressText.getText().toString().split(",")[0]);
        assertEquals("$0.00", a.tipText.getText().toString());
        // Tax on 41.00 is worked out per item: 36.00 food at 8.875% is 3.195, plus 5.00 drinks at
        // 4.5% is 0.225, giving 3.42; the 1.23 fee is 3% of 41.00.
        assertEquals("$3.42", a.taxText.getText().toString());
        assertEquals("$1.23", a.serviceFeeText.getText().toString());
        click(a, R.id.serviceFeeToolTip);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        click(a, R.id.txt_tip_15);
        // A 15% tip on 41.00 is 6.15, so the total is 41.00 + 3.42 + 1.23 + 6.15 = 51.80.
        assertEquals("$6.15", a.tipText.getText().toString());
        assertEquals("$51.80", a.totalText.getText().toString());
        click(a, R.id.txt_tip_custom);
        ((EditText) a.findViewById(R.id.custom_tip_edt_txt)).setText("3");
        click(a, R.id.doneTxtVew);
        // The custom tip of 3 replaces the 6.15: 45.65 + 3.00 = 48.65.
        assertEquals("$48.65", a.totalText.getText().toString());
        // Text that is not a number leaves the tip as it was.
        click(a, R.id.txt_tip_custom);
        ((EditText) a.findViewById(R.id.custom_tip_edt_txt)).setText(".");
        click(a, R.id.doneTxtVew);
        assertEquals("$48.65", a.totalText.getText().toString());

        // Two locations: the pick-up location must be confirmed; curbside needs the vehicle.
        click(a, R.id.footer_btn);
        // Place Order first asks to confirm the pick-up location, before it checks any other
        // field.
        assertEquals("Please confirm the Pick Up location", message(alert()));
        click(a, R.id.pickup_confirm_checkbox);
        click(a, R.id.checkboxCurbside);
        assertEquals(View.VISIBLE, a.curbsideLayout.getVisibility());
        assertEquals(RestaurantStore.getSelectedLocation().curbsideInstructions, a.curbsideInstructionText.getText().toString());
        click(a, R.id.footer_btn);
        // The vehicle color is checked before make and model; the expected text keeps its trailing
        // space.
        assertEquals("Please enter vehicle color ", message(alert()));
        a.vehicleColorEdit.setText("Red");
        a.vehicleMakeModelEdit.setText("Honda Civic");
        click(a, R.id.footer_btn);
        Dialog payment = ShadowDialog.getLatestDialog();
        assertNotNull(payment.findViewById(R.id.txtPayWithCard));
        // The vehicle is kept as a name pair: make and model in the last name and color in the
        // first name.
        assertEquals("Honda Civic", cart.getVehicle().getLastName());
        assertEquals("Red", cart.getVehicle().getFirstName());
        // Cancelling closes the payment choice without paying, so the cart stays as it is for the
        // next steps.
        payment.findViewById(R.id.btnDialogCancel).performClick();

        a.orderInstructionEdit.setText("Ring twice");
        controller.pause().stop();
        CartActivity again = Robolectric.buildActivity(CartActivity.class).setup().get();
        // The instruction typed before the stop shows up in a new instance of the screen, so it is
        // kept outside the activity.
        assertEquals("Ring twice", again.orderInstructionEdit.getText().toString());

        again.editButton.performClick();
        // Row 0 is built again on each pass because deleting the first line shifts the second into
        // its place.
        for (int i = 0; i < 2; i++) {
            View first = again.cartItemAdapter.getView(0, null, again.orderList);
            assertEquals(View.VISIBLE, first.findViewById(R.id.deleteOrder).getVisibility());
            first.findViewById(R.id.deleteOrder).performClick();
        }
        assertEquals(0, cart.getItemCount());
        // Emptying the cart sends the user back to the menu screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MenuWithoutFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void couponAppliesPercentOrAmountRejectsInvalidAndStopsPlaceOrderWhenUnapplied() throws Exception {
        loadStore("locMidtown");
        signUp();
        fillCart();
        CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
        click(a, R.id.order_type_pickup);
        // Midtown has no service fee: its row stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.serviceFeeParent).getVisibility());

        // Apply with an empty code only alerts; the toggle stays unchecked.
        click(a, R.id.couponApplyButton);
        assertEquals("Please enter coupon code to apply", message(alert()));
        assertFalse(a.couponApplyToggle.isChecked());

        // The lowercase form is accepted and gives 10% of 41.00, which is 4.10.
        a.couponEdit.setText("save10");
        click(a, R.id.couponApplyButton);
        // Coupon validation finishes later, so the test waits up to 20000 ms for the discount row
        // to appear.
        assertTrue(Screens.waitUntil(() -> a.couponDiscountParent.getVisibility() == View.VISIBLE, 20000));
        assertEquals("-$4.10", a.couponDiscountText.getText().toString());
        assertEquals(36.90, cart.getSubtotalAfterDiscount(), 0.001);
        // A second press on the same button removes the coupon: the row hides, the field clears
        // and the cart drops its coupon.
        click(a, R.id.couponApplyButton);
        assertEquals(View.GONE, a.couponDiscountParent.getVisibility());
        assertEquals("", a.couponEdit.getText().toString());
        assertNull(cart.getCoupon());

        a.couponEdit.setText("FIVEOFF");
        click(a, R.id.couponApplyButton);
        assertTrue(Screens.waitUntil(() -> a.couponDiscountParent.getVisibility() == View.VISIBLE, 20000));
        // An amount coupon takes a flat 5.00 whatever the subtotal.
        assertEquals("-$5.00", a.couponDiscountText.getText().toString());
        click(a, R.id.couponApplyButton);

        a.couponEdit.setText("OLDDEAL");
        click(a, R.id.couponApplyButton);
        // A rejected code ends in a showing alert whose message contains "not valid", and both the
        // field and the cart coupon are cleared.
        assertTrue(Screens.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && message(alert()).contains("not valid"), 20000));
        assertEquals("", a.couponEdit.getText().toString());
        assertNull(cart.getCoupon());
        alert().dismiss();

        // A typed code that was not applied stops Place Order with Apply / Remove.
        click(a, R.id.pickup_confirm_checkbox);
        a.couponEdit.setText("SAVE10");
        click(a, R.id.footer_btn);
        AlertDialog stop = alert();
        // The message starts with a space; the negative button removes the code, the positive one
        // applies it.
        assertEquals(" Coupon code is entered but not applied", message(stop));
        assertEquals("Remove Coupon", stop.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Choosing Apply validates and applies the typed code, giving the same 4.10 discount as
        // before.
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitUntil(() -> cart.hasDiscount(), 20000));
        assertEquals("-$4.10", a.couponDiscountText.getText().toString());
    }

    @Test
    public void feesTaxesAndMinimumFollowTheLocationsRules() throws Exception {
        // Downtown: fee tiers by miles, item tax ids, taxed delivery fee, 3% service fee, minimum 15.
        loadStore("locDowntown");
        // Two sodas make 5.00, which is 10.00 short of Downtown's 15.00 minimum, so the footer
        // shows the gap and is disabled.
        cart.addItem(line("Soda", 2, "", "Flavor", "Cola"));
        CartActivity a = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals("You need $10.00 more for delivery", a.footerButton.getText().toString());
        assertFalse(a.footerButton.isEnabled());
        cart.addItem(line("Margherita Pizza", 1, "", "Size", "Medium"));
        // Lines added straight to CartManager do not redraw the screen, so refreshCart is called;
        // 5.00 + 15.00 = 20.00 meets the minimum.
        a.refreshCart();
        assertTrue(a.footerButton.isEnabled());

        cart.deliveryAddress = new DeliveryAddress("Ann", "2125550199", "1 Main St", "", "New York", "NY", "10007");
        cart.deliveryAddress.setDistance(3000);
        // 3000 and 4000 fall in different fee tiers (2.99 and 4.99), and 9000 lies past the last
        // one.
        assertEquals(2.99, cart.getDeliveryFee(), 0.001);
        cart.deliveryAddress.setDistance(4000);
        assertEquals(4.99, cart.getDeliveryFee(), 0.001);
        // 15.00 food at 8.875% + 5.00 drinks at 4.5% + fee 4.99 at 8.875%
        assertEquals(2.00, cart.getTaxAmount(), 0.001);
        assertEquals(0.60, cart.getServiceFee(), 0.001);
        // The service fee is 3% of 20.00; TIP_20 gives 20% of 20.00.
        assertEquals(4.00, cart.getFeeAmount(AppConfig.TIP_20), 0.001);
        assertEquals(20 + 4.99 + 2.00 + 0.60 + 4.00, cart.getTotal(), 0.001);
        cart.deliveryAddress.setDistance(9000);
        assertEquals(0, cart.getDeliveryFee(), 0.001);
        CartManager.orderType = Order.OrderType.PickUp;
        cart.setFeeKey(AppConfig.TIP_NONE);
        // Pick-up has no delivery fee to tax, leaving 1.33125 + 0.225 = 1.556, and TIP_NONE takes
        // the tip out of the total.
        assertEquals(1.56, cart.getTaxAmount(), 0.001);
        assertEquals(20 + 1.56 + 0.60, cart.getTotal(), 0.001);

        // Midtown: distance/price fee matrix, one general tax rate on the discounted subtotal,
        // untaxed delivery fee, no service fee, minimum 20.
        loadStore("locMidtown");
        // After Midtown is selected the cart holds only this 30.00 line, as the 25.00 left after
        // the 5.00 coupon shows.
        cart.addItem(line("Margherita Pizza", 2, "", "Size", "Medium"));
        cart.deliveryAddress = new DeliveryAddress("Ann", "2125550199", "1 Main St", "", "New York", "NY", "10019");
        cart.deliveryAddress.setDistance(1000);
        // The fee comes from the matrix: 3.5 at 1000 and 6 at 5000 for a 30.00 order.
        assertEquals(3.5, cart.getDeliveryFee(), 0.001);
        cart.deliveryAddress.setDistance(5000);
        assertEquals(6, cart.getDeliveryFee(), 0.001);
        // Beyond every range: no fee, not the lookup's -1.
        cart.deliveryAddress.setDistance(9000);
        assertEquals(0, cart.getDeliveryFee(), 0.001);
        // 30.00 at 8.875% is 2.6625, which rounds to 2.66; after the 5.00 coupon, 25.00 gives
        // 2.21875, which rounds to 2.22.
        assertEquals(2.66, cart.getTaxAmount(), 0.001);
        assertEquals(0, cart.getServiceFee(), 0.001);
        Coupon amount = new Coupon("FIVEOFF");
        amount.applyValidation(new JSONObject("{\"isCouponValid\":true,\"amountOff\":5}"));
        cart.applyCoupon(amount);
        assertEquals(25, cart.getSubtotalAfterDiscount(), 0.001);
        assertEquals(2.22, cart.getTaxAmount(), 0.001);
        Coupon percent = new Coupon("SAVE10");
        percent.applyValidation(new JSONObject("{\"isCouponValid\":true,\"percentOff\":10}"));
        // Applying a second coupon replaces the first: 10% off 30.00 leaves 27.00.
        cart.applyCoupon(percent);
        assertEquals(27, cart.getSubtotalAfterDiscount(), 0.001);
        cart.addItem(line("Margherita Pizza", 2, "", "Size", "Large"));
        // The percent discount follows the cart: 10% of 66.00.
        assertEquals(59.40, cart.getSubtotalAfterDiscount(), 0.001);
        cart.deliveryAddress.setDistance(1000);
        assertEquals(6.60, cart.getDiscountAmount(), 0.001);
        // At 1000 the fee is now 0, where it was 3.5 for a 30.00 order, so the matrix also keys on
        // the order's price.
        assertEquals(0, cart.getDeliveryFee(), 0.001);
        cart.resetCoupon();
        cart.items.remove(1);
        cart.items.get(0).setQuantity(1);
        assertEquals(0, cart.getDeliveryFee(), 0.001);
        // After the coupon is cleared, the large line removed and the medium quantity set to 1,
        // the subtotal is 15.00, which is 5.00 under Midtown's 20.00 minimum.
        assertEquals(5, cart.getAmountToMinimum(), 0.001);
    }
}
