/*
 * Static helpers shared by the screens: alert and payment-choice dialogs, currency, address, phone
 * and date formatting, colour parsing and drawable backgrounds, geocoding and map markers, view
 * snapshots and JSON array editing. Apart from the payment dialog field, which showPaymentDialog
 * replaces and dismissPaymentDialog clears, the methods keep no state between calls. Dates are
 * read and written in a UTC ISO pattern matching Parse's date objects, while display text uses the
 * device zone.
 */
package app.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.order.LocationDetail;
import app.order.MarkerData;
import app.theme.AppConfig;
import app.theme.AppTheme;
import freshbytes.salvatoreitalianrestaurant.R;

public class AppUtils {
    /**
     * Matches rgb( or rgba( with three integer channels and an optional decimal alpha, spaces
     * allowed around each value; groups 1 to 3 are the channels, group 4 the alpha or null.
     */
    private static final Pattern RGBA = Pattern.compile(
            "rgba?\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*([0-9.]+)\\s*)?\\)");
    private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * Kept between calls so a new payment dialog can close the previous one and
     * dismissPaymentDialog can reach it from the click listener.
     */
    private static Dialog paymentDialog;

    public static String appId() {
        return AppConfig.parseAppId;
    }

    public static String serverUrl() {
        return AppConfig.parseServerUrl;
    }

    /*
     * Dialogs and toasts
     */
    public static AlertDialog.Builder createAlert(Context context, String title, String message, String buttonText) {
        // A null listener leaves the positive button simply closing the alert.
        return createAlertWithListener(context, title, message, buttonText, null);
    }

    public static AlertDialog.Builder createAlertWithListener(Context context, String title, String message,
                                                              String buttonText, DialogInterface.OnClickListener listener) {
        // Returned unshown so callers can add more buttons or options before calling show().
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener);
    }

    /**
     * Asks how to pay: by card, or with Google Pay when it is ready. The choices' clicks go to
     * listener, which closes the dialog with dismissPaymentDialog.
     */
    public static void showPaymentDialog(Context context, View.OnClickListener listener, boolean googlePayReady) {
        // Closing any earlier dialog first keeps a single payment choice showing.
        dismissPaymentDialog();
        paymentDialog = new Dialog(context);
        paymentDialog.setContentView(R.layout.dialog_payment_choice);
        paymentDialog.findViewById(R.id.txtPayWithCard).setOnClickListener(listener);
        paymentDialog.findViewById(R.id.btnDialogCancel).setOnClickListener(listener);
        View googlePay = paymentDialog.findViewById(R.id.txtGooglePay);
        googlePay.setOnClickListener(listener);
        // GONE rather than INVISIBLE, so a hidden Google Pay choice takes no space.
        googlePay.setVisibility(googlePayReady ? View.VISIBLE : View.GONE);
        paymentDialog.show();
    }

    public static void dismissPaymentDialog() {
        if (paymentDialog != null && paymentDialog.isShowing()) {
            paymentDialog.dismiss();
        }
        // Cleared even when not showing, so a dialog dismissed some other way is not held.
        paymentDialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /*
     * Formatting
     */
    public static String formatCurrency(double amount) {
        // Locale.US keeps a dot as decimal separator whatever the device locale; 3.5 gives "$3.50"
        // and -2 gives "$-2.00".
        return String.format(Locale.US, "$%.2f", amount);
    }

    public static String formatAddress(LocationDetail location) {
        StringBuilder sb = new StringBuilder(location.getAddressLine1());
        // A null or empty second line is skipped, giving for example "1 Main St, Town, ST 12345"
        // with no empty segment.
        if (location.getAddressLine2() != null && !location.getAddressLine2().isEmpty()) {
            sb.append(", ").append(location.getAddressLine2());
        }
        return sb.append(", ").append(location.getCity()).append(", ").append(location.getState())
                .append(" ").append(location.getZipCode()).toString();
    }

    public static String formatAddressWithPhone(LocationDetail location) {
        return formatAddress(location) + "\n" + formatPhoneNumber(location.getPhoneNumber());
    }

    /**
     * Ten digits read as "(555) 123-4567"; other numbers are returned as they are.
     */
    public static String formatPhoneNumber(String phone) {
        if (phone == null) return "";
        // Example: "555.123.4567" strips to "5551234567" and becomes "(555) 123-4567"; "+1 555 123
        // 4567" has eleven digits and is returned unchanged.
        String digits = stripNonDigits(phone);
        if (digits.length() != 10) return phone;
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    public static String stripNonDigits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    public static void appendSpaces(int count, StringBuilder sb) {
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
    }

    public static double round(double value, int places) {
        // Going through Double.toString rounds the decimal text rather than the binary value:
        // 2.675 is stored slightly below 2.675, but its string "2.675" rounds HALF_UP to 2.68.
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundTwo(double value) {
        return round(value, 2);
    }

    /*
     * Dates: Parse sends and takes dates as {"__type": "Date", "iso": "2020-01-31T18:30:00.000Z"}.
     */
    private static SimpleDateFormat isoFormat() {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; UTC matches the
        // literal 'Z' in the pattern.
        SimpleDateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getIsoDate(JSONObject parseDate) {
        // Null when the object has no iso field.
        return parseDate.optString("iso", null);
    }

    public static JSONObject toParseDate(Calendar calendar) throws JSONException {
        return new JSONObject().put("__type", "Date").put("iso", isoFormat().format(calendar.getTime()));
    }

    /**
     * An ISO date as local "MMM d, yyyy h:mm a"; text that is not an ISO date is returned as it is.
     */
    public static String isoToDisplayDate(String iso) {
        if (iso == null) return "";
        try {
            // Parsed as UTC, then formatted in the device's default zone, so the same instant
            // reads differently on devices in different zones.
            return new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(isoFormat().parse(iso));
        } catch (ParseException e) {
            return iso;
        }
    }

    /** Sunday = 0, as AppConfig.DAY_NAMES. */
    public static int getTodayIndex() {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); subtracting SUNDAY gives 0 for Sunday
        // and 6 for Saturday.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /*
     * Colours and backgrounds
     */

    /**
     * Reads "rgba(R,G,B,A)" with A from 0 to 1 (or "rgb(R,G,B)"); empty or other text gives black.
     */
    public static int parseRgbaColor(String text) {
        // Null becomes empty text, which fails the match; trim lets surrounding spaces through,
        // and matches() requires the whole string to fit.
        Matcher m = RGBA.matcher(text == null ? "" : text.trim());
        if (!m.matches()) return Color.BLACK;
        // Alpha above 1 is capped, then scaled: "rgba(255,128,0,0.5)" gives round(127.5) = 128;
        // channels above 255 are clamped, so "rgb(300,0,0)" is opaque red.
        int alpha = m.group(4) == null ? 255 : Math.round(Math.min(1f, Float.parseFloat(m.group(4))) * 255);
        return Color.argb(alpha, Math.min(255, Integer.parseInt(m.group(1))),
                Math.min(255, Integer.parseInt(m.group(2))), Math.min(255, Integer.parseInt(m.group(3))));
    }

    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the value (brightness) is scaled by 0.8; hue and saturation stay, and the original
        // alpha is reapplied.
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    private static float dp(Context context, float value) {
        // Converts dp to pixels with the display density, so 4 dp is 8 px at density 2.
        return value * context.getResources().getDisplayMetrics().density;
    }

    /** Accent-coloured fill with rounded corners. */
    public static void setRoundedBackground(View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(AppTheme.accentColor);
        drawable.setCornerRadius(dp(view.getContext(), 4));
        view.setBackground(drawable);
    }

    public static void setCircleBackground(View view, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        view.setBackground(drawable);
    }

    /** White fill with an accent-coloured outline and rounded corners. */
    public static void setOutlinedBackground(Context context, View view) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        // The stroke width is rounded to whole pixels: 1 dp at density 1.5 becomes 2 px.
        drawable.setStroke(Math.round(dp(context, 1)), AppTheme.accentColor);
        drawable.setCornerRadius(dp(context, 4));
        view.setBackground(drawable);
    }

    /*
     * Maps and locations
     */

    /**
     * Geocodes the address off the main thread; the first match, or an error when there is none,
     * is delivered on the main thread.
     */
    public static void geocodeAddress(final Context context, final String address, final ResultCallback<LatLng> callback) {
        // Built on the calling thread but bound to the main looper, so results reach the callback
        // on the main thread whoever called this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                LatLng latLng = null;
                try {
                    // Asks for at most one match; the geocoder call blocks, which is why it runs
                    // on a worker thread.
                    List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(address, 1);
                    if (found == null || found.isEmpty()) {
                        error = "Could not find the address: " + address;
                    } else {
                        latLng = new LatLng(found.get(0).getLatitude(), found.get(0).getLongitude());
                    }
                } catch (Exception e) {
                    // Any exception from the geocoder becomes the error message instead of
                    // propagating.
                    error = e.getLocalizedMessage();
                }
                // Final copies let the posted Runnable read the outcome.
                final String message = error;
                final LatLng result = latLng;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A message takes precedence; otherwise result holds the first match.
                        if (message != null) callback.onError(message);
                        else callback.onSuccess(result);
                    }
                });
            }
        }).start();
    }

    /** One marker per location: title = name, snippet = object id. */
    public static ArrayList<MarkerData> toMapMarkers(ArrayList<LocationDetail> locations) {
        ArrayList<MarkerData> markers = new ArrayList<>();
        for (LocationDetail location : locations) {
            // Reads each location's coordinates into a LatLng, so every location needs its geo
            // point set.
            markers.add(new MarkerData(location.getObjectId(), location.getName(),
                    new LatLng(location.getLocation().getLatitude(), location.getLocation().getLongitude())));
        }
        return markers;
    }

    public static Bitmap viewToBitmap(Context context, View view) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Wrap-content params make measure size the view to its content, even for a view not
        // attached to any layout.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // AT_MOST bounds each dimension by the screen, so content larger than the display is
        // limited to it.
        view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max(1, ...) because createBitmap rejects a zero width or height, which an empty
        // view would measure.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /*
     * JSON
     */
    public static JSONArray removeJsonItem(JSONArray array, int index) throws JSONException {
        // Builds a copy without the element at index; an index outside 0 to length-1 yields an
        // unchanged copy, and the input array is left as it was.
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) result.put(array.get(i));
        }
        return result;
    }
}
